/*
 * Shows the details of one Dss passed in through the fragment arguments. newInstance stores the
 * Dss, bellaTor reads it back lazily, and the view model is built from it. The logo and title come
 * straight from the Dss. The other rows come from the view model's items LiveData and are drawn by
 * a delegation adapter with info and link delegates. Tapping a link row opens it through the
 * fragment's context.
 */
package cloudinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.createInfoItemDelegate
import app.certificates.LazyValueProperty
import app.certificates.load
import app.certificates.observe
import app.certificates.openLink
import app.certificates.setDataAndNotify
import app.links.ui.createLinkDelegate
import app.ui2.BaseFragment
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.data.model.Dss
import ui.binding.ServiceCloudInfoFragmentBinding

class CloudServiceInfoFragment : BaseFragment<ServiceCloudInfoFragmentBinding>(
    R.layout.fragment_service_cloud_info
) {
    /**
     * Koin gets a new SavedStateHandle and the Dss as the view model's first two constructor
     * arguments, in that order.
     */
    override val viewModel: CloudServiceInfoViewModel by viewModel {
        parametersOf(SavedStateHandle(), bellaTor)
    }

    // Read from the fragment arguments; fails if missing or of another type
    private val bellaTor: Dss by LazyValueProperty { thisRef: Fragment ->
        val value: Any? = thisRef.arguments?.get(ARG_DSS_INFO)
        // A null value passes this check and fails at the cast below instead.
        if (value != null && value !is Dss) {
            throw ClassCastException("Property $ARG_DSS_INFO has different class type")
        }
        value as Dss
    }
    /**
     * Built on first use in bindViews; link taps go to openLink, which needs the fragment to be
     * attached.
     */
    private val adapter: ListDelegationAdapter<List<Any>> by lazy {
        ListDelegationAdapter(
            createInfoItemDelegate(),
            createLinkDelegate(
                onClick = ::openLink,
            )
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ServiceCloudInfoFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so the list already has its adapter and layout manager when the observed
        // items arrive.
        bindViews()
        observeItems()
    }

    private fun bindViews() {
        binding.toolbar.setNavigationOnClickListener { clearRequests() }

        binding.logoImage.load(bellaTor.logo)
        binding.title.text = bellaTor.title

        binding.items.layoutManager = LinearLayoutManager(activity)
        binding.items.adapter = adapter
    }

    private fun observeItems() {
        observe(viewModel.items, ::handleCloudServiceInfo)
    }

    private fun handleCloudServiceInfo(items: List<Any>) {
        adapter.setDataAndNotify(items)
    }

    /**
     * requireContext throws IllegalStateException if the fragment is not attached when the link is
     * tapped.
     */
    private fun openLink(link: String) = requireContext().openLink(link)

    companion object {
        fun newInstance(bellaTor: Dss): CloudServiceInfoFragment = CloudServiceInfoFragment().apply {
            // Stored under ARG_DSS_INFO, the key bellaTor reads back.
            arguments = bundleOf(ARG_DSS_INFO to bellaTor)
        }
    }
}

/**
 * Shared by newInstance and bellaTor, so the writer and the reader of the argument use the same
 * key.
 */
private const val ARG_DSS_INFO = "arg_dss_info"
