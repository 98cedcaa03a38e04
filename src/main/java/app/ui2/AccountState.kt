/*
 * Signs the user in to a cloud backup store and hands the chosen storage to a callback. Huawei is
 * used when Google Play services are missing and Huawei services exist; otherwise Google is used.
 * signInToCloudStorage stores the callback in onSignInResult and then starts the matching sign-in
 * flow. Its result comes back through one of two activity-result launchers, which either invoke
 * the callback or show an error alert. The same base also keeps one tagged loader dialog and
 * confirmation dialogs, and routes the message dialog's answer through onEvent to a one-shot OK
 * callback.
 */
package app.ui2

import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewbinding.ViewBinding
import app.certificates.ContextUtils
import app.certificates.Logger
import app.cloud.CloudBackupStorage
import app.cloud.GoogleDriveStorage
import app.cloud.HuaweiDriveStorage
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.services.FirebaseMsgService
import ru.altatro.mydss.v2.app.services.HuaweiMsgService

abstract class AccountState<VB : ViewBinding>(contentLayoutId: Int) : BaseFragment<VB>(contentLayoutId) {

	/**
	 * Set by each signInToCloudStorage call and kept until the next one. A result arriving before
	 * any call hits this empty default and is dropped.
	 */
	private var onSignInResult: (CloudBackupStorage) -> Unit = {}

	enum class BackupState {
		CAN_CREATE,
		CREATED,
		COMPLETED,
		DELETED,
		LAST_DELETED,
		ERROR_LOAD,
		ERROR_CREATE,
		ERROR_UPLOAD,
		ERROR_DELETE,
		ERROR_GET_TOKEN,
		FIND_EXIST,
		AUTH_ERROR,
	}

	/**
	 * Registered as a property initializer so registration happens during construction, which the
	 * Activity Result API requires. Any result other than RESULT_OK with data, such as the user
	 * cancelling, shows the sign-in error.
	 */
	private var googleSignInLauncher: ActivityResultLauncher<Intent> =
			registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
				if (result.resultCode == RESULT_OK && result.data != null) {
					// Handle successful sign-in
					GoogleDriveStorage.handleSignInResult(requireContext(), result.data!!) {
						// handleSignInResult reports success as a Boolean. On true, the loader
						// closes first and then the stored callback receives GoogleDriveStorage.
						if (it) {
							dismissLoaderDialog()
							onSignInResult.invoke(GoogleDriveStorage)
						} else {
							showSignInError()
						}
					}

				} else {
					showSignInError()
				}
			}

	private fun launchGoogleSignIn() {
		// A detached fragment skips the launch, because requireContext would throw.
		if (context != null) {
			val signInIntent = GoogleDriveStorage.getSignInIntent(requireContext())
			googleSignInLauncher.launch(signInIntent)
		}
	}

	/**
	 * A device with both Google Play and Huawei services uses Google. showSignInError uses this
	 * same check to pick its message.
	 */
	protected fun isHuaweiSignInRequired(): Boolean {
		val context = requireContext()
		return !FirebaseMsgService.isGooglePlayServicesAvailable(context) && HuaweiMsgService.isHuaweiServicesAvailable(context)
	}

	/**
	 * Same flow as the Google launcher, but it passes HuaweiDriveStorage to the callback.
	 */
	private var huaweiSignInLauncher: ActivityResultLauncher<Intent> =
			registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
				if (result.resultCode == RESULT_OK && result.data != null) {

					// Handle successful sign-in
					HuaweiDriveStorage.handleSignInResult(requireContext(), result.data!!) {
						if (it) {
							// Обработка события успешного входа
							dismissLoaderDialog()
							onSignInResult.invoke(HuaweiDriveStorage)
						} else {
							// Обработка события ошибки входа
							showSignInError()
						}
					}
				} else {
					showSignInError()
				}
			}

	private fun launchHuaweiSignIn() {
		if (context != null) {
			// The Huawei intent is built from the activity, not the context.
			val signInIntent = HuaweiDriveStorage.getSignInIntent(requireActivity())
			huaweiSignInLauncher.launch(signInIntent)
		}
	}


	/**
	 * Open so subclasses can replace the alert. The loader is closed before the message appears.
	 */
	protected open fun showSignInError() {
		// Handle sign-in error here
		dismissLoaderDialog()
		if (isHuaweiSignInRequired()) {
			showAlertDialog(getString(R.string.failed_to_sign_in_huawei), "")
		} else {
			showAlertDialog(getString(R.string.failed_to_sign_in_google), "")
		}
	}

	/**
	 * email is the account expected for Google. The callback is stored before branching so that
	 * whichever path finishes can invoke it.
	 */
	protected fun signInToCloudStorage(email: String?, action: ((CloudBackupStorage) -> Unit)) {
		// Sign in to the cloud storage account
		Logger.log(this, "BaseBackupFragment", "Trying to sign in cloud storage. Last used email: " + email)
		onSignInResult = action
		if (isHuaweiSignInRequired()) {
			launchHuaweiSignIn()
		} else {
			val lastUsedAccount = GoogleSignIn.getLastSignedInAccount(requireContext())
			if (lastUsedAccount != null) {
				Logger.log(this, "BaseBackupFragment", "Last used email: " + lastUsedAccount.email)
				// The saved account is reused without any UI only if its email matches. A null
				// email always goes to sign-out and a fresh sign-in.
				if (email != null && lastUsedAccount.email.equals(email)) {
					// User is already signed in
					GoogleDriveStorage.initDriveService(requireContext(), lastUsedAccount)
					onSignInResult.invoke(GoogleDriveStorage)
					dismissLoaderDialog()
				} else {
					Logger.log(this, "BaseBackupFragment", "The user is already signed in as " + lastUsedAccount.email)
					// The account differs, so the client signs out and then launches sign-in so
					// the user can choose again. The relaunch runs on completion whether or not
					// the sign-out succeeded.
					val mGoogleSignInClient = GoogleSignIn.getClient(
							requireActivity(),
							GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
									.requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
									.build()
					)
					// Sign out complete, retry sign-in
					mGoogleSignInClient.signOut().addOnCompleteListener { launchGoogleSignIn() }
				}
			} else {
				launchGoogleSignIn()
			}
		}
	}

	/** The loader shown over the screen while a backup is signed in to, created or removed. */
	protected fun showLoaderDialog() {
		// The tag check keeps at most one loader under TAG_LOADER.
		if (isDialogAbsent(TAG_LOADER)) LoaderDialog().show(childFragmentManager, TAG_LOADER)
	}

	protected fun updateLoaderDialog(details: ErrorDetails) {
		// show() commits asynchronously, so pending transactions are run first. This lets a loader
		// that was just shown be found by its tag.
		childFragmentManager.executePendingTransactions()
		(childFragmentManager.findFragmentByTag(TAG_LOADER) as? LoaderDialog)?.showDetails(details)
	}

	/**
	 * Allows dismissal after state is saved. Does nothing when no loader is showing.
	 */
	protected fun hideLoaderDialog() {
		(childFragmentManager.findFragmentByTag(TAG_LOADER) as? LoaderDialog)?.dismissAllowingStateLoss()
	}

	protected fun dismissLoaderDialog() = hideLoaderDialog()

	/** The loader stands for the screen's progress until its first content. */
	protected fun updateProgress(show: Boolean) = if (show) showLoaderDialog() else hideLoaderDialog()

	/**
	 * An empty title becomes null.
	 */
	protected fun showAlertDialog(message: String, title: String) = showDialog(message, title.ifEmpty { null })

	/**
	 * Yields null when the fragment has no activity.
	 */
	protected fun showSuccess(message: String) = activity?.let { ContextUtils.showToast(it, message) }

	private var onMessageOk: () -> Unit = {}

	/** A message whose OK runs onOk. */
	protected fun showMessage(message: String, onOk: () -> Unit) {
		// Each call replaces the previous OK callback.
		onMessageOk = onOk
		showDialog(message, "", tagDialog = TAG_MESSAGE)
	}

	/** A dialog with the positive button (pos) or only the negative one, answered through onEvent under tagDialog. */
	protected fun showDialog(
			content: String,
			tag: String,
			posTextRes: Int = R.string.ok,
			negTextRes: Int = R.string.cancel,
			pos: Boolean = false,
			tagDialog: String = "ConfirmationDialog",
			cancelable: Boolean = true
	) {
		// A dialog already showing under tagDialog blocks a new one.
		if (!isDialogAbsent(tagDialog)) return
		// With pos false, the dialog gets OK and negative text 0. With pos true, it uses
		// posTextRes and negTextRes. An empty tag means no title.
		ConfirmDialog.Builder()
				.setPositiveButton(if (pos) posTextRes else R.string.ok)
				.setNegativeButton(if (pos) negTextRes else 0)
				.setTitle(tag.ifEmpty { null })
				.setMessage(content)
				.setTag(tagDialog)
				.setCancelable(cancelable)
				.build().show(childFragmentManager, tagDialog)
	}

	override fun onEvent(event: PushEvent) {
		// The OK callback runs once and is then cleared, so a repeated event does nothing. Other
		// tags go to the parent.
		if (event.tag == TAG_MESSAGE) onMessageOk().also { onMessageOk = {} } else super.onEvent(event)
	}

	companion object {
		private const val TAG_LOADER = "loader_dialog_tag"
		private const val TAG_MESSAGE = "message_dialog_tag"
	}
}
