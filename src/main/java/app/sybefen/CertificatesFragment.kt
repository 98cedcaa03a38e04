/*
 * Shows a list of certificates for one user, driven by a view model that Koin builds from the two
 * fragment arguments. newInstance packs a user item and an array of external certificates into the
 * arguments bundle, and the lazy delegates below read them back when the view model factory first
 * asks for parameters. Once the view exists, the fragment observes the item list, the screen state
 * and a certificate-installed event from the view model. Any emission of that event replaces the
 * navigation root with a screen for the same user.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.sybefen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui2.BaseFragment
import app.certificates.setDataAndNotify
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.certificates3.headerDelegate
import app.lantavel.DssUserItem
import certificates.createCertificateDelegate
import certificates.ExternalCertificateItem
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.SyraVoDestination
import app.params.of
import org.koin.android.ext.android.getKoinScope
import viewmodel.createViewModelFactory
import ui.binding.CertificatesBinding

class CertificatesFragment :
    BaseFragment<CertificatesBinding>(R.layout.fragment_certificates) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        CertificatesBinding.inflate(inflater, container, false)

    companion object {
        // The bundle keys here must match the keys the argument delegates read, or those delegates
        // fail on first access.
        fun newInstance(dssUserItem: DssUserItem, externalCertificates: Array<DSSCertificate>): CertificatesFragment =
            CertificatesFragment().apply {
                arguments = bundleOf(
                    "arg_external_certificate" to externalCertificates,
                    "arg_dss_user" to dssUserItem
                )
            }
    }

    // Reads the fragment argument and fails if it is missing or of another type
    private val externalCertificates: Array<DSSCertificate> by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_external_certificate"
        val value = thisRef.arguments?.get(key)
        if (value != null && value !is Array<*>) {
            throw ClassCastException("Property $key has different class type")
        }
        // Only Array<*> is checked above, so the element type is taken on trust; a missing
        // argument reaches this cast as null and throws there.
        value as Array<DSSCertificate>
    }

    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_dss_user"
        val value = thisRef.arguments?.get(key)
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $key has different class type")
        }
        value as DssUserItem
    }

    /**
     * The parameters lambda runs only when the factory creates the view model, so the argument
     * delegates are read at that moment. The view model is kept in this fragment's own store.
     */
    override val viewModel: SybeFenListViewModel by run {
        val parameters = { of(dssUserItem, externalCertificates) }
        val ownerProducer = { this@CertificatesFragment }
        val scope = getKoinScope()
        createViewModelLazy(
            SybeFenListViewModel::class,
            { ownerProducer().viewModelStore },
            { createViewModelFactory(ownerProducer(), SybeFenListViewModel::class, null, parameters, null, scope) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbarAndList()
        // The layout manager is set before observing, so the adapter that the first emission
        // attaches lands on a configured list.
        observeViewModel()
    }

    private fun setupToolbarAndList() {
        binding.toolbar.setNavigationOnClickListener { clearRequests() }
        binding.rvCertificates.layoutManager = LinearLayoutManager(activity)
        binding.btnCreateCertificate.isVisible = false
        // Pull-to-refresh has no action here
        binding.swipeRefreshLayout.setOnRefreshListener { }
    }

    private fun observeViewModel() {
        LiveDataBinder.observe(this, viewModel.certificateItems, ::handleCertificatesItems)
        LiveDataBinder.observeState(this, viewModel.state, ::handleState)
        // The emitted Boolean is ignored, so true and false both open the actions.
        LiveDataBinder.observe(this, viewModel.certificateInstalled) { _: Boolean? -> openActions() }
    }

    private fun handleCertificatesItems(items: List<Any>?) {
        // A fresh adapter is built and attached on every emission, replacing the previous one.
        val adapter = com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter(
            headerDelegate(),
            createCertificateDelegate { viewModel.selectCertificate(it) }
        )
        binding.rvCertificates.adapter = adapter
        // Example: exactly two items with an ExternalCertificateItem second whose certificate has
        // content selects it at once and never shows the list. Three items, or null content, fall
        // through to display, and a null list is passed on as is.
        if (items !== null && items.size == 2 && items[1] is ExternalCertificateItem && (items[1] as ExternalCertificateItem).dssCertificate.content != null) {
            viewModel.selectCertificate(items[1] as ExternalCertificateItem)
        } else {
            adapter.setDataAndNotify(items)
        }
    }

    private fun openActions() {
        // The navigation runs inside runAndHideProgress.
        runAndHideProgress {
            stateModel.newRootChain(
                SyraVoDestination(),
                DssUserInfo(dssUserItem)
            )
        }
    }
}
