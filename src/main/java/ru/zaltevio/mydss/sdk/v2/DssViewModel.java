/*
 * Base view model for SDK screens: it keeps an integer state and a dialog message in LiveData
 * created on first use, tracks background tasks, and sends failures to the UI coordinator.
 * Subclasses implement initialize and resolveNextState. They may override
 * isResultDeliveredAsApproveRequest, which decides whether an error goes out as an approve-request
 * error or ends the flow through finishWithError. State -1 marks a closed or failed flow, and
 * closeWithError and interrupt both set it before reporting.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

abstract class DssViewModel extends ViewModel {
   private boolean initialized;
   private List<AsyncTask> tasks;
   private MutableLiveData<Integer> stateLiveData;
   private MutableLiveData<DialogMessageBuilder> messageLiveData;

   protected abstract boolean initialize(Intent i);

   protected abstract void resolveNextState();

   protected Context getContext() {
      return _MyDssCore.getContext();
   }

   protected MutableLiveData<DialogMessageBuilder> getMessage() {
      if (this.messageLiveData == null) {
         this.messageLiveData = new MutableLiveData();
      }

      return this.messageLiveData;
   }

   protected MutableLiveData<Integer> getState() {
      if (this.stateLiveData == null) {
         this.stateLiveData = new MutableLiveData();
      }

      return this.stateLiveData;
   }

   /**
    * An unset state reads as 0, so callers can compare against numeric states before any state has
    * been set.
    */
   protected int getStateValue() {
      Integer state = (Integer)this.getState().getValue();
      return state == null ? 0 : state;
   }

   /**
    * Returns null instead of throwing when the core has no context.
    */
   protected String getString(int resId) {
      return _MyDssCore.getContext() == null ? null : _MyDssCore.getContext().getString(resId);
   }

   protected boolean isInitialized() {
      return this.initialized;
   }

   protected boolean isResultDeliveredAsApproveRequest() {
      return false;
   }

   /**
    * Unlike closeWithError, this reports the error and leaves the current state unchanged.
    */
   protected void notifyAboutError(DSSError error) {
      if (this.isResultDeliveredAsApproveRequest()) {
         __ui_Coordinator.getInstance().deliverApproveRequestError(new DSSOperationsManager.ApproveRequest.Builder().build(error));
      } else {
         __ui_Coordinator.getInstance().finishWithError(error);
      }

   }

   protected void notifyAboutError(DSSNetworkError error) {
      if (this.isResultDeliveredAsApproveRequest()) {
         __ui_Coordinator.getInstance().deliverApproveRequestError(new DSSOperationsManager.ApproveRequest.Builder().build(error));
      } else {
         __ui_Coordinator.getInstance().finishWithError(error);
      }

   }

   /**
    * The state moves to -1 through setValue before the error is delivered, so observers on the
    * main thread see the closed state first.
    */
   protected void closeWithError(DSSError error) {
      this.setState(-1);
      if (this.isResultDeliveredAsApproveRequest()) {
         __ui_Coordinator.getInstance().deliverApproveRequestError(new DSSOperationsManager.ApproveRequest.Builder().build(error));
      } else {
         __ui_Coordinator.getInstance().finishWithError(error);
      }

   }

   protected void closeWithError(DSSNetworkError error) {
      this.setState(-1);
      if (this.isResultDeliveredAsApproveRequest()) {
         __ui_Coordinator.getInstance().deliverApproveRequestError(new DSSOperationsManager.ApproveRequest.Builder().build(error));
      } else {
         __ui_Coordinator.getInstance().finishWithError(error);
      }

   }

   /**
    * Sets state -1, calls cancel() on every registered task, runs the onWorkInterrupted hook, and
    * only then reports error 16. The hook and the error delivery therefore happen after all tasks
    * have been asked to cancel.
    */
   protected void interrupt() {
      AppLogger.logInfo("DSSViewModel", "Work interrupted, clearing state");
      this.setState(-1);
      this.cancelAllTasks();
      this.onWorkInterrupted();
      DSSError error = new DSSError(16);
      if (this.isResultDeliveredAsApproveRequest()) {
         __ui_Coordinator.getInstance().deliverApproveRequestError(new DSSOperationsManager.ApproveRequest.Builder().build(error));
      } else {
         __ui_Coordinator.getInstance().finishWithError(error);
      }

   }

   protected void onWorkInterrupted() {
      AppLogger.logWarn("DSSViewModel", "Default implementation of onWorkInterrupted() does nothing");
   }

   protected void postMessage(DialogMessageBuilder message) {
      this.getMessage().postValue(message);
   }

   /**
    * postValue may be called from any thread and reaches observers later on the main thread.
    * setState uses setValue and must run on the main thread.
    */
   protected void postState(int state) {
      AppLogger.logDebug("DSSViewModel", "Posting state: " + state);
      this.getState().postValue(state);
   }

   protected void setInitialized(boolean initialized) {
      this.initialized = initialized;
   }

   protected void setMessage(DialogMessageBuilder message) {
      this.getMessage().setValue(message);
   }

   protected void setState(int state) {
      AppLogger.logDebug("DSSViewModel", "Setting state: " + state);
      this.getState().setValue(state);
   }

   /**
    * Tasks stay in the list after cancel(), so a later call cancels them again.
    */
   void cancelAllTasks() {
      AppLogger.logVerbose("DSSViewModel", "Cancelling " + this.getTasks().size() + " tasks");
      Iterator iterator = this.getTasks().iterator();

      while(iterator.hasNext()) {
         AsyncTask task = (AsyncTask)iterator.next();
         task.cancel();
      }

   }

   void addTask(AsyncTask task) {
      AppLogger.logVerbose("DSSViewModel", "Adding a new task");
      this.getTasks().add(task);
   }

   List<AsyncTask> getTasks() {
      if (this.tasks == null) {
         this.tasks = new ArrayList();
      }

      return this.tasks;
   }
}
