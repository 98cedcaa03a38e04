/*
 * Drives a certificate request screen. On creation it lists the user's certificates and then
 * fetches the CA policies. It keeps only policies that have templates and have no pending request
 * without an issued certificate, then seeds the saved item list with a header and a CA chooser.
 * Picking a CA places the template chooser at index 2 and rebuilds the subject input fields from
 * index 3, and every pick recomputes validity. requestCertificate unlocks the user if needed,
 * sends the request, stores the chosen policy and template locally, then clears navigation.
 */
package zennero

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.certificates.isIgnorableNetworkError
import app.chooser.ChooseButtonItem
import app.chooser.InputTextItem
import app.chooser.ItemType
import app.lantavel.DssUserItem
import app.navigation.Router
import app.support.HeaderItem
import app.ui.picker.ListPickerItem
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.ListItem
import app.ui2.ResourceManager
import cert.model.CaPolicy
import cert.model.EkuTemplate
import quamelia.CertificateRepository
import kotlinx.coroutines.delay
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager
import ru.zaltevio.mydss.sdk.v2.DSSPolicyManager
import ru.zaltevio.mydss.sdk.v2.DSSSignServerParams
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.DssUserCallbackImpl

internal class CertificateRequestPresenter(
    state: SavedStateHandle,
    private val dssUserItem: DssUserItem,
    private val resourceManager: ResourceManager,
    private val userDao: CertificateRepository,
    private val router: Router,
) : BaseViewModel() {

    companion object {
        const val KEY_ITEMS = "key_items"
    }

    /**
     * Kept in SavedStateHandle so it survives process recreation. The selection flow keeps this
     * layout: header at 0, CA chooser at 1, template chooser at 2 and input fields from 3 on.
     */
    val items = state.getLiveData<List<ListItem>>(KEY_ITEMS, emptyList())

    /**
     * Stays null until updateValidity first runs.
     */
    val validity = MutableLiveData<Boolean>()

    /**
     * Filled only once, by loadCaPolicies while it is still empty, so later loads keep the first
     * filtered list.
     */
    var caPolicies: List<DSSSignServerParams.CaPolicies> = emptyList()

    /**
     * Unselected prototype that is only ever copied with a value, key or lock flag.
     */
    private val caPolicyButton = ChooseButtonItem(
        description = resourceManager.getString(ru.altatro.mydss.v2.R.string.verification_center),
        chooseText = resourceManager.getString(R.string.select),
        chooseButtonType = ItemType.CA_POLICIES
    )

    private val templateButton = ChooseButtonItem(
        description = resourceManager.getString(ru.altatro.mydss.v2.R.string.certificate_template),
        chooseText = resourceManager.getString(R.string.select),
        chooseButtonType = ItemType.EKU_TEMPLATES
    )

    /**
     * The CA chooser's key holds the selected policy id as text. Returns null when items is null
     * or holds no CA chooser.
     */
    private fun getSelectedCaPolicyId() = items.value
        ?.filterIsInstance<ChooseButtonItem>()
        ?.firstOrNull { it.chooseButtonType == ItemType.CA_POLICIES }
        ?.key

    /**
     * Matches by text, so a policy with id 7 matches the key "7".
     */
    fun getSelectedCaPolicies() = caPolicies.firstOrNull {
        it.id.toString() == getSelectedCaPolicyId()
    }

    /**
     * The template chooser's key holds the template name.
     */
    private fun getSelectedEkuTemplateId() = items.value
        ?.filterIsInstance<ChooseButtonItem>()
        ?.firstOrNull { it.chooseButtonType == ItemType.EKU_TEMPLATES }
        ?.key

    /**
     * Returns null when no policy is selected or no template in it has the chosen name.
     */
    private fun findSelectedTemplate(): DSSSignServerParams.TemplateInfo? {
        val selectedPolicy = getSelectedCaPolicies()
        return selectedPolicy?.templateInfos?.find { it.name == getSelectedEkuTemplateId() }
    }

    /**
     * Loading starts at construction, so the screen fills without a call from the view.
     */
    init {
        loadCertificates()
    }

    /**
     * Resets the screen state first. A user who is not ready to sign is sent through password
     * submission, and the certificate is created only from its success callback.
     */
    fun requestCertificate() {
        with(dssUserItem.user) {
            postState(DownloadState.Cancelled)
            if (isReadyToSign) {
                createCertificate()
            } else
                SyraVoManager.submitPassword(
                    this,
                    DssUserCallbackImpl(
                        { postState(DownloadState.Error(Failure.ServerError(it.message, it.showAlertError))) },
                        { createCertificate() }
                    )
                )
        }
    }

    /**
     * Edits a copy, but each helper writes it back to items.value. This lets later getters, such
     * as the single-template check, see the new CA before the next step runs.
     */
    fun onItemSelected(item: ChooseButtonItem, selectedItem: ListPickerItem) {
        val newItems = (items.value ?: mutableListOf()).toMutableList()
        when (item.chooseButtonType) {
            ItemType.CA_POLICIES -> {
                // Picking the same CA again changes nothing, so typed field values and the
                // template choice are kept.
                if (getSelectedCaPolicyId() != selectedItem.key) {
                    replaceCaPolicyButton(
                        newItems, item.copy(
                            value = selectedItem.displayName,
                            key = selectedItem.key
                        )
                    )
                    // Resets the template chooser for the new CA, or fills and locks it when that
                    // CA has a single template.
                    upsertTemplateButton(newItems, templateButton)
                    rebuildSubjectFields(newItems)
                }
            }

            ItemType.EKU_TEMPLATES -> {
                // Both value and key take the picked template name.
                if (getSelectedEkuTemplateId() != selectedItem.key) {
                    upsertTemplateButton(
                        newItems, item.copy(
                            value = selectedItem.key,
                            key = selectedItem.key
                        )
                    )
                }
            }

            else -> {}
        }
        updateValidity()
    }

    /**
     * If no CA chooser is found, the list is published unchanged.
     */
    private fun replaceCaPolicyButton(list: MutableList<ListItem>, newButton: ChooseButtonItem) {
        val caIndex = indexOfCaPoliciesButton(list)
        if (caIndex != -1) list[caIndex] = newButton
        items.value = list
    }

    /**
     * The chooser must sit at index 2. It is replaced there when it is already present, and
     * otherwise inserted, which needs the header and CA chooser at 0 and 1. With a single
     * template, newButton is ignored and that template is locked in.
     */
    private fun upsertTemplateButton(list: MutableList<ListItem>, newButton: ChooseButtonItem) {
        val templateIndex = indexOfEkuButton(list)
        val button = if (hasSingleTemplate())
            templateButton.copy(value = getSelectedTemplateName(), disableChangeItem = true, key = getSelectedTemplateName() ?: "")
        else newButton.copy(disableChangeItem = false)
        if (templateIndex == 2) list[templateIndex] = button
        else list.add(2, button)
        items.value = list
    }

    /**
     * Templates are comma-joined, so ["a","b"] becomes "a,b". Field values are keyed by each input
     * item's id.
     */
    private fun createCertificate() {
        val policyId = getSelectedCaPolicyId()?.toIntOrNull()
        val caPolicy = getSelectedCaPolicies()
        val template = findSelectedTemplate()
        val templates = template?.templates?.joinToString(",") { it }?.trim()
        fun InputTextItem.castToPair() = id to getValue()
        val customFields: HashMap<String, String?> = items.value?.filterIsInstance<InputTextItem>()
            ?.map { it.castToPair() }?.toMap(hashMapOf()) ?: hashMapOf()

        // Without a numeric policy id or a matching template, no request is sent and Success is
        // posted directly.
        if (policyId != null && templates != null)
            DSSCertificatesManager.createCertificate(
                dssUserItem.user,
                policyId,
                templates,
                customFields,
                object : DSSCertificateNetworkCallback {
                    override fun error(error: DSSNetworkError) {
                        postState(DownloadState.Error(Failure.ServerError(error.message)))
                    }

                    override fun success(dssCertificate: DSSCertificate) {
                        // Saves the policy and template off the main thread and waits one second,
                        // then finishes on the main thread.
                        launchOnIo {
                            userDao.saveCaPolicy(CaPolicy(policyId, caPolicy?.name ?: ""))
                            userDao.saveEkuTemplate(
                                EkuTemplate(
                                    template?.name ?: "",
                                    template?.descriptionUri ?: "",
                                    templates,
                                    dssUserItem.user.myDSSKeyID,
                                    policyId,
                                    dssCertificate.dssCertificateId,
                                    dssCertificate.dssCertificateRequestId
                                )
                            )
                            delay(1000)
                            launchOnMain { finishRequest() }
                        }
                    }
                })
        else postState(DownloadState.Success)
    }

    /**
     * Clearing the stack leaves this screen once the request is done.
     */
    private fun finishRequest() {
        postState(DownloadState.Success)
        postUserEvents(dssUserItem.user)
        router.clearStack()
    }

    /**
     * The certificate list is loaded first because the policy filter needs it.
     */
    private fun loadCertificates() {
        postState(DownloadState.Cancelled)
        DSSCertificatesManager.listCertificates(
            dssUserItem.user,
            object : DSSCertificatesNetworkCallback {
                override fun error(error: DSSNetworkError) {
                    postState(DownloadState.Error(Failure.ServerError(error.message, error.isIgnorableNetworkError())))
                }

                override fun success(dssCertificates: Array<DSSCertificate>) {
                    loadCaPolicies(dssCertificates)
                }
            }
        )
    }

    private fun indexOfCaPoliciesButton(list: MutableList<ListItem>): Int {
        return list.indexOfFirst {
            it is ChooseButtonItem && it.chooseButtonType == ItemType.CA_POLICIES
        }
    }

    private fun indexOfEkuButton(list: MutableList<ListItem>): Int {
        return list.indexOfFirst {
            it is ChooseButtonItem && it.chooseButtonType == ItemType.EKU_TEMPLATES
        }
    }

    /**
     * Runs only after the certificates arrive and receives them for the filter.
     */
    private fun loadCaPolicies(certificates: Array<DSSCertificate>) {
        DSSPolicyManager.getDSSSignParamsExtended(
            dssUserItem.user,
            object : DSSPolicySignServerNetworkCallback {
                override fun error(error: DSSNetworkError) {
                    postState(DownloadState.Error(Failure.ServerError(error.message, error.isIgnorableNetworkError())))
                }

                override fun success(dssSSP: DSSSignServerParams) {
                    // Исключаем УЦ, по которым есть запрос без выпущенного сертификата
                    if (caPolicies.isEmpty()) caPolicies = dssSSP.caPolicies
                        .filter { policy ->
                            val issues = certificates.filter { it.type == DSSCertificate.Type.Req && policy.id == it.caID }
                            // Example: a Req with id 5 for CA 3 and no Crt with id 5 drops CA 3.
                            !issues.any { certificate ->
                                certificates.none { certificate.dssCertificateId == it.dssCertificateId && it.type == DSSCertificate.Type.Crt }
                            }
                        }.filter { it.templateInfos.isNotEmpty() }

                    // Items are seeded only when empty, so a restored list is kept. With no usable
                    // policy the list stays empty, and Success is still posted.
                    if (items.value.isNullOrEmpty() && caPolicies.isNotEmpty()) {
                        items.value = listOf(
                            HeaderItem(R.string.release_of_certificate), caPolicyButton
                        )
                        applyDefaultSelection()
                    }
                    postState(DownloadState.Success)
                }
            }
        )
    }

    /**
     * Builds fields from the selected policy's name components, sorted by order. Each new field
     * keeps the value typed into an old field with the same id. A missing policy leaves no fields.
     */
    private fun rebuildSubjectFields(list: MutableList<ListItem>) {
        val selectedPolicy = getSelectedCaPolicies()
        val bodyFields = selectedPolicy
            ?.namePolicy
            ?.sortedWith(SubjectNameComparator())
            ?.map { InputTextItem(it.oid, it.name, isRequired = it.isRequired) }
            ?.onEach { new ->
                val old = list.filterIsInstance<InputTextItem>()
                    .find { new.id == it.id }
                new.setValue(old?.getValue() ?: "")
            }
            ?: emptyList()
        list.apply {
            removeAll { it is InputTextItem }
            // Index 3 exists because the template chooser was just placed at 2.
            addAll(3, bodyFields)
        }
        items.value = list
    }

    /**
     * Проверка валидации полей
     */
    fun updateValidity() {
        // An empty list counts as valid, and a null list gives null.
        validity.value = items.value?.let { list ->
            list.all(ListItem::isValid)
        }
    }

    /**
     * Авто выбор УЦ/Шаблона
     */
    private fun applyDefaultSelection() {
        // A single CA is picked automatically and its chooser is locked.
        if (caPolicies.size == 1) {
            onItemSelected(
                caPolicyButton.copy(disableChangeItem = true),
                ListPickerItem(
                    key = caPolicies.first().id.toString(),
                    displayName = caPolicies.first().name
                )
            )
        }
        val selectedPolicy = getSelectedCaPolicies()
        // Sends the chooser's current key back through onItemSelected, which also reruns
        // updateValidity.
        if (selectedPolicy?.templateInfos?.size == 1) {
            onItemSelected(
                templateButton.copy(disableChangeItem = true),
                ListPickerItem(key = getSelectedEkuTemplateId() ?: "")
            )
        }
    }

    private fun getSelectedTemplateName() =
        getSelectedCaPolicies()?.templateInfos?.first()?.name

    /**
     * True only when a policy is selected and it has exactly one template.
     */
    private fun hasSingleTemplate() =
        getSelectedCaPolicies()?.templateInfos?.let {
            it.size == 1
        } == true
}
