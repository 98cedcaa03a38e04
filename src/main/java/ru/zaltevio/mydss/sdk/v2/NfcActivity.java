/*
 * Drives an activity's NFC token flow from the view model's integer states.
 * onViewModelStateReceived shows the credentials or reader fragment, opens the Rutoken app's store
 * page, or opens system NFC settings. Before either fragment is shown, checkNfcPrerequisites
 * confirms an enabled NFC adapter and the installed Rutoken app. Otherwise it asks the user
 * through a dialog whose answers move the view model to a new state or close it with an error.
 * onPause and onResume share the paused flag, so that returning from settings or the store
 * re-enters the flow.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.rutoken.rtpcsc.RtPcsc;

abstract class NfcActivity<VIEW_MODEL extends NfcModel> extends DssActivityWithScanner<VIEW_MODEL>
{

   /**
    * Set in onPause so that onResume runs its recovery only after a real pause, not on the first
    * resume.
    */
   private boolean paused = false;

   private void waitForNfcReader(final Fragment currentFragment)
   {

      // RtPcsc gets the application context only after the view model initializes. On success, an
      // existing reader fragment is reset to its waiting state instead of being replaced.
      if (viewModel.init())
      {
         RtPcsc.setAppContext(getApplicationContext());
         viewModel.waitForSlotEvent();

         if (currentFragment instanceof __ui_fragments_DSSNfcReaderFragment)
            ((__ui_fragments_DSSNfcReaderFragment) currentFragment).setReadState(false);
         else
            showFragment(new __ui_fragments_DSSNfcReaderFragment());
         return;
      }

      AppLogger.logWarn("DSSNfcActivity", "Init for waitForSlotEvent failed");
      viewModel.closeWithError(new DSSError(30));

   }

   private void checkNfcPrerequisites(Runnable onReady)
   {

      // handle it outside the view model
      NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
      // A device without an NFC adapter cannot continue, so the flow closes with an error.
      if (adapter != null)
      {
         boolean isEnabled = false;
         try
         {
            // isEnabled is tried twice; if both calls throw, NFC is treated as disabled and the
            // enable dialog is shown.
            isEnabled = adapter.isEnabled();
         }
         catch (Exception e)
         {
            AppLogger.logErrorException("DSSNfcActivity", "First exception with nfc ignored", e);

            // then try again
            try
            {
               isEnabled = adapter.isEnabled();
            }
            catch (Exception e2)
            {
               AppLogger.logErrorException("DSSNfcActivity", "First exception with nfc ignored", e2);
            }
         }

         if (isEnabled)
         {
            DialogMessageBuilder messageBuilder;
            // The Rutoken app check runs only once NFC is on. When the dialog is shown, onReady is
            // not run, and the flow continues only through the dialog's actions.
            if (!viewModel.isRutokenAppIsInstalled())
            {
               AppLogger.logInfo("DSSNfcActivity", "Rutoken app is not installed");
               messageBuilder = new DialogMessageBuilder()
                  .setDescription(getString(R.string.dsssdk_message_rutoken_app_requirement))
                  .setTitle(getString(R.string.dsssdk_title_rutoken_app_required))
                  .setPrimaryAction(getString(R.string.dsssdk_action_continue), this::onInstallRutokenApp)
                  .setSecondaryAction(getString(R.string.dsssdk_action_no), this::onRutokenAppDeclined);
               viewModel.setMessage(messageBuilder);
               return;
            }

            onReady.run();
            return;
         }
         else
         {
            AppLogger.logInfo("DSSNfcActivity", "Nfc is off");

            DialogMessageBuilder messageBuilder = new DialogMessageBuilder()
               .setDescription(getString(R.string.dsssdk_message_enable_nfc))
               .setTitle(getString(R.string.dsssdk_title_nfc_disabled))
               .setPrimaryAction(getString(R.string.dsssdk_action_continue), this::onOpenNfcSettings)
               .setSecondaryAction(getString(R.string.dsssdk_action_no), this::onNfcDeclined);
            viewModel.setMessage(messageBuilder);
            return;
         }
      }

      AppLogger.logWarn("DSSNfcActivity", "Nfc default adapter is null");
      viewModel.closeWithError(new DSSError(30));

   }

   private void onInstallRutokenApp()
   {

      // open the store page of the Rutoken app
      viewModel.setState(-28);

   }

   private void onRutokenAppDeclined()
   {

      viewModel.closeWithError(new DSSError(21));

   }

   private void onOpenNfcSettings()
   {

      // open the system NFC settings
      viewModel.setState(-29);

   }

   private void onNfcDeclined()
   {

      viewModel.closeWithError(new DSSError(21));

   }

   private void showCredentialsFragment()
   {

      showFragment(new __ui_fragments_DSSCredentialsFragment());

   }

   @Override
   protected void onPause()
   {

      super.onPause();
      paused = true;

   }

   @Override
   protected void onResume()
   {

      super.onResume();
      if (paused)
      {
         paused = false;
         // States -28 and -29 mean the user left for the store or NFC settings, so they are the
         // states handled on return.
         int currState = viewModel.getStateValue();

         if (viewModel.hasPinProtection())
         {
            // With PIN protection, a user no longer ready to sign falls back to the previous
            // credentials type, drops the current fragment and posts state -11. A ready user
            // coming back from the store or settings restarts at -25.
            boolean isUserReady = viewModel.user.isReadyToSign();
            switch (currState)
            {
               // returning from NFC settings or the store
               case -29:
               case -28:
                  if (isUserReady)
                     viewModel.setState(-25);
                  else
                  {
                     viewModel.credentialsType = viewModel.previousCredentialsType;
                     removeCurrentFragment();
                     viewModel.postState(-11);
                  }
                  break;

               case -26:
               case -25:
                  if (!isUserReady)
                  {
                     viewModel.credentialsType = viewModel.previousCredentialsType;
                     removeCurrentFragment();
                     viewModel.postState(-11);
                  }
                  break;
            }
         }
         else
         {
            // Without PIN protection, readiness is not checked, and only the store and settings
            // states are redirected to -25.
            if (currState == -29
               || currState == -28)
            {
               viewModel.setState(-25);
            }
         }
      }

   }

   @Override
   protected void onViewModelStateReceived(int newState)
   {

      super.onViewModelStateReceived(newState);
      final Fragment currentFragment = getCurrentFragment();
      switch (newState)
      {
         // offer fingerprint use
         case -30:
            // Only the credentials fragment can offer fingerprint enrolment; in any other fragment
            // this state is ignored.
            if (currentFragment instanceof __ui_fragments_DSSCredentialsFragment)
            {
               ((__ui_fragments_DSSCredentialsFragment) currentFragment)
                  .registerFingerprint(
                     getString(R.string.dsssdk_title_use_fingerprint),
                     getString(R.string.dsssdk_message_use_fingerprint_pin),
                     getString(R.string.dsssdk_action_no_thanks)
                  );
            }
            break;

         // show credentials input
         case -25:
            // Both this state and -26 go through checkNfcPrerequisites, so an NFC or app problem
            // shows its dialog instead of the fragment.
            checkNfcPrerequisites(this::showCredentialsFragment);
            break;

         // reading the card
         case -27:
            if (currentFragment instanceof __ui_fragments_DSSNfcReaderFragment)
            {
               ((__ui_fragments_DSSNfcReaderFragment) currentFragment).setReadState(true);
            }
            break;

         // wait for the card
         case -26:
            // currentFragment is captured when the state arrives and passed to waitForNfcReader,
            // which reuses it if it is already a reader fragment.
            checkNfcPrerequisites(() ->
                  waitForNfcReader(currentFragment)
            );
            break;

         case -28:
            try
            {
               // Tries the store app URI first and falls back to the web store page when no
               // activity handles the market scheme.
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.rutoken"));
               startActivity(intent);
            }
            catch (ActivityNotFoundException ignored)
            {
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.rutoken"));
               startActivity(intent);
            }
            break;

         case -29:
            try
            {
               // Any failure to open NFC settings is logged and closes the flow with an error.
               Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
               startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            catch (Exception e)
            {
               AppLogger.logErrorException("DSSNfcActivity", "Cannot open NFC settings: ", e);
               viewModel.closeWithError(new DSSError(50));
            }
            break;
      }

   }

}
