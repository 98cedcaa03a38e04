/*
 * Drives a screen that uploads a document, lets the user choose a certificate and a processing
 * template, submits them, and then offers download or share of the signed result. newInstance
 * packs the user item, file Uri and shared flag into arguments, and the Koin-resolved view model
 * receives the first two. onViewCreated wires the buttons, then subscribes one handler per
 * view-model stream, and each handler updates the bound views. Picker dialogs report back through
 * onPicked, tagged with a PickerType payload, and tagged error dialogs are routed in onEvent to
 * clearing the navigation stack or finishing the activity.
 */
package app.permissions

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import app.certificates.ContextUtils
import app.certificates.LazyValueProperty
import app.certificates.Logger
import app.certificates.ViewUtils
import app.certificates.applyStyle
import app.certificates.getDisplayName
import app.certificates.observe
import app.certificates.setDrawableStart
import app.lantavel.DssUserItem
import app.ui.picker.ListPickerDialog
import app.ui.picker.ListPickerItem
import app.ui.picker.PickerListener
import app.ui2.BaseDownloadDocumentFragment
import app.ui2.BaseFragment
import app.ui2.DialogEvent
import app.ui2.Failure
import app.ui2.DownloadState as State
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ui.binding.UploadDocumentBinding

class UploadDocumentFragment :
	BaseDownloadDocumentFragment<UploadDocumentBinding>(R.layout.fragment_upload_document),
	PickerListener {

	companion object {
		/**
		 * The argument keys written here must match those read by fileUri, dssUserItem and
		 * onCreate, or those reads silently return null or false.
		 */
		fun newInstance(dssUserItem: DssUserItem, fileUri: Uri?, shared: Boolean) =
			UploadDocumentFragment().apply {
				arguments = bundleOf(
					"arg_dss_user" to dssUserItem,
					"arg_file_uri" to fileUri,
					"arg_file_shared" to shared
				)
			}
	}

	/**
	 * The view model gets a fresh SavedStateHandle plus both argument values, and either of those
	 * values may be null if its argument is absent.
	 */
	override val viewModel: UploadDocumentViewModel by viewModel {
		parametersOf(SavedStateHandle(), dssUserItem, fileUri)
	}

	/**
	 * This is read again from arguments on each access rather than cached, and it is null when
	 * there are no arguments or no such key.
	 */
	private val fileUri: Uri? get() = arguments?.getParcelable("arg_file_uri")

	// Reads the user item from the fragment arguments
	private val dssUserItem: DssUserItem? by LazyValueProperty { thisRef: Fragment ->
		val value = thisRef.arguments?.get("arg_dss_user")
		// An absent value is allowed and becomes null, but a value of any other type fails here
		// with a named message instead of a bare cast failure.
		if (value != null && value !is DssUserItem) {
			throw ClassCastException("Property arg_dss_user has different class type")
		}
		value as DssUserItem?
	}

	/**
	 * This is passed as the picker dialog payload so onPicked can tell which list a selection came
	 * from.
	 */
	enum class PickerType : Parcelable {
		CERTIFICATE,
		PROCESSING_TEMPLATE;

		override fun describeContents(): Int {
			return 0
		}

		/**
		 * Only the constant name is written, and createFromParcel rebuilds it with valueOf, so
		 * renaming a constant breaks restoring an already parcelled value.
		 */
		override fun writeToParcel(dest: Parcel, flags: Int) {
			dest.writeString(name)
		}

		class PickerTypeCreator : Parcelable.Creator<PickerType> {
			override fun createFromParcel(source: Parcel): PickerType {
				return valueOf(source.readString()!!)
			}

			override fun newArray(size: Int): Array<PickerType?> {
				return arrayOfNulls(size)
			}

		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<PickerType> = PickerTypeCreator()
		}
	}

	private fun handleUploadDocumentState(state: State) {
		when (state) {
			// On this screen the Cancelled state shows the sending display, with the title taken
			// from the view model and the progress bar visible.
			State.Cancelled -> {
				binding.tvTitle.text = viewModel.documentName
				binding.ivLogo.setImageResource(R.drawable.ic_loading_document)
				binding.tvStatus.applyStyle(R.style.AndroidTextFieldTitle)
				binding.tvStatus.text = getString(R.string.sending_doc)
				ViewUtils.visible(binding.progressBar)
			}
			State.Success -> {
				binding.ivLogo.setImageResource(R.drawable.ic_loaded_document)
				binding.tvStatus.applyStyle(R.style.AndroidSuccess)
				with(binding.tvStatus) {
					setDrawableStart(
						getString(R.string.doc_sent),
						ContextUtils.getDrawable(requireContext(), R.drawable.ic_succes_24dp)
					)
				}
				ViewUtils.gone(binding.progressBar)
			}
			is State.Error -> {
				// FileTooLarge and FileRead failures show a non-cancelable dialog whose tag makes
				// onEvent clear the navigation stack when it is answered, while NeverAskFiles asks
				// for storage permission again.
				when (state.failure) {
					is Failure.FileTooLargeFailure -> {
						val message = state.failure.getMessage(requireContext())
						val title = state.failure.getTitle(requireContext())
						showInfo(
							message = message,
							title = title,
							buttonText = R.string.ok,
							cancelable = false,
							dialogType = BaseFragment.DialogType(),
							actionTag = "error_upload_file_dialog_tag",
							showCancelButton = false
						)
					}
					is Failure.NeverAskFilesFailure -> {
						requestStoragePermission()
					}
					is Failure.FileReadFailure -> {
						val message = state.failure.getMessage(requireContext())
						val title = state.failure.getTitle(requireContext())
						showInfo(
							message = message,
							title = title,
							buttonText = R.string.ok,
							cancelable = false,
							dialogType = BaseFragment.DialogType(),
							actionTag = "error_upload_file_dialog_tag",
							showCancelButton = false
						)
					}
					else -> {
						// Any other failure clears the stack in a posted callback, and the view
						// check skips that step if the view was destroyed before the callback ran.
						view?.postDelayed(
							{
								if (view != null) {
									navigator.clearStack()
								}
							},
							0
						)
					}
				}
			}
			else -> {}
		}
	}

	private fun handleProcessingTemplatesState(state: State) {
		when (state) {
			// While server parameters load, both choose buttons hide behind a spinner, and Success
			// brings them back.
			State.Cancelled -> {
				ViewUtils.visible(binding.progressBarChoose)
				ViewUtils.invisible(binding.btnChooseCertificate)
				ViewUtils.invisible(binding.btnChooseProcessingTemplate)
			}
			State.Success -> {
				ViewUtils.gone(binding.progressBarChoose)
				ViewUtils.visible(binding.btnChooseCertificate)
				ViewUtils.visible(binding.btnChooseProcessingTemplate)
			}
			else -> {
				//do nothing
			}
		}
	}

	private fun showCertificatePicker() {
		val title: String = getString(R.string.choose_crt)
		val items: List<ListPickerItem> =
			viewModel.getCertificates()?.map {
				// The !! assertions throw if any certificate lacks an id or a display name.
				ListPickerItem(it.dssCertificateId!!, it.getDisplayName(requireContext())!!)
			}
				?: emptyList()
		showPicker(title, items, PickerType.CERTIFICATE)
	}

	private fun showTemplatePicker() {

		val title = getString(R.string.choose_processing_template)
		val items = viewModel.processingTemplates.map {
			// The template id becomes the string key of the item, and a missing description shows
			// as empty text.
			ListPickerItem(it.id.toString(), it.description ?: "")
		}
		showPicker(title, items, PickerType.PROCESSING_TEMPLATE)
	}

	private fun observeViewModel() {
		with(viewModel) {
			// Each stream feeds one handler, and several of them write the same views, for example
			// tvStatus from both the upload and sign handlers.
			observe(uploadState, ::handleUploadDocumentState)
			observe(signState, ::handleSignDocumentState)
			observe(status, ::handleDownloadDocumentState)
			observe(progress, ::handleDownloadPercentage)
			observe(serverParamsState, ::handleProcessingTemplatesState)
			observe(certificateItem, ::handleCertificate)
			observe(templateItem, ::handleProcessingTemplate)
			observe(canSubmit, ::handleItemsIsValid)
		}
	}

	private fun setupViews() {
		with(binding) {
			//toolbar and navigation
			toolbar.setNavigationOnClickListener { navigateBack() }
			// This submit listener stays only until signing succeeds, because
			// handleSignDocumentState then replaces it with a download action.
			btnForward.setOnClickListener { viewModel.submit(requireActivity()) }
			//certificate and processing template buttons
			btnChooseCertificate.apply {
				description = getString(R.string.certificate)
				chooseText = getString(R.string.select)
				// Tapping either the text or the change control opens the same picker.
				onTextClick = ::showCertificatePicker
				onChangeClick = ::showCertificatePicker
			}
			btnChooseProcessingTemplate.apply {
				description = getString(R.string.processing_template)
				chooseText = getString(R.string.select)
				onTextClick = ::showTemplatePicker
				onChangeClick = ::showTemplatePicker
			}
		}
	}

	override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
		UploadDocumentBinding.inflate(inflater, container, false)

	fun showStoragePermissionDenied() {
		Logger.log(this, "UploadDocumentFragment", "permission denied read external storage")
		// The tag on this dialog makes onEvent finish the whole activity when the dialog is
		// answered.
		showInfo(
			message = getString(R.string.message_never_ask_files),
			title = getString(R.string.error),
			buttonText = R.string.ok,
			cancelable = false,
			dialogType = BaseFragment.DialogType(),
			actionTag = "error_upload_shared_file_dialog_tag",
			showCancelButton = false
		)
	}

	fun retryUpload() {
		viewModel.loadAndUploadFile()
	}

	override fun onEvent(event: DialogEvent) {
		// The base handling runs first, and tags not listed below get no extra action.
		super.onEvent(event)

		when (event.tag) {
			"error_upload_file_dialog_tag" -> navigator.clearStack()
			"error_upload_shared_file_dialog_tag" -> requireActivity().finish()
		}
	}

	override fun onPicked(selectedValue: ListPickerItem, payload: Parcelable?) {
		// The payload is compared with the enum constants, so a payload of any other kind is
		// ignored.
		if (payload == PickerType.CERTIFICATE) {
			viewModel.setCertificateItem(selectedValue)
		} else if (payload == PickerType.PROCESSING_TEMPLATE) {
			viewModel.setTemplateItem(selectedValue)
		}
	}

	private fun showPicker(title: String, items: List<ListPickerItem>, payload: Parcelable?) {

		val dialog =
			ListPickerDialog.newInstance(title, items, payload)
		dialog.show(childFragmentManager, "tag_choose_dialog")
	}

	private fun handleSignDocumentState(status: State) {
		// Only Success changes the view, and every other sign state leaves the screen as it is.
		if (status == State.Success) {
			ViewUtils.gone(binding.progressBarChoose)
			ViewUtils.gone(binding.btnChooseCertificate)
			ViewUtils.gone(binding.btnChooseProcessingTemplate)

			with(binding.tvStatus) {
				applyStyle(R.style.AndroidSuccess)
				setDrawableStart(
					text = getString(R.string.label_document_signed),
					icon = ContextUtils.getDrawable(requireContext(), R.drawable.ic_succes_24dp)
				)
			}

			with(binding.btnForward) {
				text = getString(R.string.action_download)
				// The flag separates the two actions: true for the download button and false for
				// the share button.
				setOnClickListener { viewModel.downloadSignedDocument(true) }
			}
			with(binding.btnShare) {
				visibility = View.VISIBLE
				setOnClickListener { viewModel.downloadSignedDocument(false) }
			}
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// The result then goes to the base class's storage-permission handling, which decides
		// between retrying and reporting denial.
		onStoragePermissionResult(requestCode, grantResults)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupViews()
		observeViewModel()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// If the argument is missing, this defaults to false.
		setHasFile(arguments?.getBoolean("arg_file_shared") ?: false)
	}

	private fun handleCertificate(item: ListPickerItem?) {
		if (item != null) {
			binding.btnChooseCertificate.text = item.displayName
			// With exactly one certificate the choice is locked, while a null list compares
			// unequal to 1 and leaves it editable.
			binding.btnChooseCertificate.disableClicksAndEdit =
				viewModel.getCertificates()?.size == 1
		}
	}

	private fun handleItemsIsValid(isValid: Boolean?) {
		// A null value counts as invalid, so the forward button stays disabled until the view
		// model emits true.
		binding.btnForward.isEnabled = isValid == true
	}

	private fun handleProcessingTemplate(item: ListPickerItem?) {
		if (item != null) {
			binding.btnChooseProcessingTemplate.text = item.displayName
			binding.btnChooseProcessingTemplate.disableClicksAndEdit =
				viewModel.processingTemplates.size == 1
		}
	}
}
