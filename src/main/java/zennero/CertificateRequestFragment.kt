/*
 * Shows rows of links, choose buttons and text inputs supplied by the presenter and turns taps
 * into presenter calls. A choose-button tap builds picker entries from the presenter's CA
 * policies, or from the selected policy's template infos, and opens a list picker with the button
 * as payload. onPicked then hands that button and the chosen entry back to the presenter. Typing
 * in an input asks the presenter to recompute validity, and the validity LiveData is what enables
 * the create button.
 */
package zennero

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.chooser.ChooseButtonItem
import app.chooser.InputTextDelegate
import app.chooser.ItemType
import app.chooser.chooseButtonDelegate
import app.lantavel.DssUserItem
import app.support.LinkAdapterDelegates
import app.ui.picker.ListPickerDialog
import app.ui.picker.ListPickerItem
import app.ui.picker.PickerListener
import app.ui2.BaseFragment
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ui.binding.CertificateCreationBinding

/**
 * The certificate request screen (OpenRenewAction): the CA policy and template buttons open a list picker, the
 * subject fields are typed in, and the button sends the request when every required value is there.
 */
internal class CertificateRequestFragment : BaseFragment<CertificateCreationBinding>(R.layout.fragment_certificate_creation),
    PickerListener {

    /**
     * Read lazily from the arguments that newInstance sets; a fragment created without them fails
     * this cast on first access.
     */
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        thisRef.arguments?.get(ARG_DSS_USER) as DssUserItem
    }

    /**
     * The presenter receives a fresh SavedStateHandle and the account item, so the arguments are
     * read when the presenter is first requested.
     */
    override val viewModel: CertificateRequestPresenter by viewModel { parametersOf(SavedStateHandle(), dssUserItem) }

    private val adapter by lazy {
        ListDelegationAdapter<List<ListItem>>(
            LinkAdapterDelegates.createDelegate(),
            chooseButtonDelegate(::showPicker),
            InputTextDelegate.create { viewModel.updateValidity() }
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CertificateCreationBinding =
        CertificateCreationBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { navigateBack() }
        binding.certificateItemsList.layoutManager = LinearLayoutManager(requireContext())
        binding.certificateItemsList.adapter = adapter
        binding.createButton.isEnabled = false
        binding.createButton.setOnClickListener { viewModel.requestCertificate() }
        LiveDataBinder.observeNonNull(this, viewModel.items) {
            // Each emission replaces the whole list and redraws every row, since this adapter does
            // no diffing.
            adapter.items = it
            adapter.notifyDataSetChanged()
        }
        // The button starts disabled above and changes state only through this observer.
        LiveDataBinder.observeNonNull(this, viewModel.validity) { binding.createButton.isEnabled = it }
    }

    private fun showPicker(button: ChooseButtonItem) {
        val items = when (button.chooseButtonType) {
            // Policy entries use the numeric id as key and the name as label.
            ItemType.CA_POLICIES -> viewModel.caPolicies.map { ListPickerItem(it.id.toString(), it.name) }
            // Template entries use the name as both key and label. items is null when no policy is
            // selected or the selected one has no template infos.
            ItemType.EKU_TEMPLATES -> viewModel.getSelectedCaPolicies()?.templateInfos?.map { ListPickerItem(it.name, it.name) }
        }
        // The button passed as payload is how onPicked later tells which kind of list the choice
        // came from.
        ListPickerDialog.newInstance(button.description, items, button).show(childFragmentManager, TAG_PICKER)
    }

    override fun onPicked(selectedValue: ListPickerItem, payload: Parcelable?) {
        // The payload is always the ChooseButtonItem given in showPicker, so the cast matches what
        // was sent.
        viewModel.onItemSelected(payload as ChooseButtonItem, selectedValue)
    }

    companion object {
        private const val ARG_DSS_USER = "arg_dss_user"
        private const val TAG_PICKER = "picker"

        fun newInstance(dssUserItem: DssUserItem) = CertificateRequestFragment().apply {
            arguments = bundleOf(ARG_DSS_USER to dssUserItem)
        }
    }
}
