/*
 * Shows a list of keys source identifiers for signing a certificate request and acts on the user's
 * choice. The fragment reads the user, the request and an optional preselected identifier from its
 * arguments. It passes the first two to the view model and fills a RecyclerView from the view
 * model's identifier list. Picking rutokenNFC, by tap or by preselection, asks for NFC and
 * replaces the screen with the NFC attention screen, while any other pick asks the view model to
 * sign the request. Errors posted by the view model reach handleFailure through handleState.
 */
package app.keycreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.DelegatingAdapter
import app.certificates.LazyValueProperty
import app.certificates.observe
import app.certificates.setDataAndNotify
import app.lantavel.DssUserItem
import app.scan.NfcNewKeysSourceAttentionScreen
import app.ui2.BaseFragment
import app.ui2.DownloadState
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.altatro.mydss.v2.R
import ui.binding.KeysSourceIdentifierBinding
import ui.keys.createKeysSourceDelegate

class KeysSourceIdentifierFragment : BaseFragment<KeysSourceIdentifierBinding>(R.layout.fragment_keys_source_identifier) {


    companion object {

        /**
         * Packs the three values under the keys that the delegated properties below read back, so
         * those keys must stay in step with them; a null keysSourceIdentifier is stored as a null
         * entry.
         */
        fun newInstance(
            dssUserItem: DssUserItem,
            request: DSSCertificate,
            keysSourceIdentifier: KeysSourceIdentifier?
        ): KeysSourceIdentifierFragment {
            return KeysSourceIdentifierFragment().apply {
                arguments = bundleOf(
                    "arg_dss_user" to dssUserItem,
                    "arg_dss_request" to request,
                    "arg_dss_key_source_identifier" to keysSourceIdentifier
                )
            }
        }
    }

    /**
     * Resolved from the arguments bundle; a value of another type throws a ClassCastException
     * whose message names the key, rather than failing at the cast.
     */
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_user")
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property arg_dss_user has different class type")
        }
        value as DssUserItem
    }

    private val request: DSSCertificate by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_request")
        if (value != null && value !is DSSCertificate) {
            throw ClassCastException("Property arg_dss_request has different class type")
        }
        value as DSSCertificate
    }

    // optional: null when no keys source was preselected
    private val keysSourceIdentifier: KeysSourceIdentifier? by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_key_source_identifier")
        if (value != null && value !is KeysSourceIdentifier) {
            throw ClassCastException("Property arg_dss_key_source_identifier has different class type")
        }
        value as KeysSourceIdentifier?
    }

    /**
     * Koin builds the view model with the user and request taken from the arguments, so the
     * arguments must be set before the view model is first used.
     */
    override val viewModel by viewModel<KeysSourceIdentifierViewModel> {
        parametersOf(dssUserItem, request)
    }

    private val adapter by lazy {
        DelegatingAdapter(createKeysSourceDelegate(::selectKeysSourceIdentifier))
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): KeysSourceIdentifierBinding {
        return KeysSourceIdentifierBinding.inflate(inflater, container, false)
    }

    override fun handleState(state: DownloadState?) {
        when (state) {
            is DownloadState.Error -> handleFailure(state.failure)
            else -> Unit
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeItems()

        // Posting with zero delay runs the preselected choice after onViewCreated returns, on a
        // later pass of the main loop; the inner view check skips it if the view has been
        // destroyed by then.
        keysSourceIdentifier?.let { identifier ->
            this.view?.postDelayed(
                { this.view?.let { selectKeysSourceIdentifier(identifier) } },
                0L
            )
        }
    }

    private fun setupViews() {
        with(binding) {
            toolbar.setNavigationOnClickListener {
                clearRequests()
            }

            recyclerKeysSources.layoutManager = LinearLayoutManager(activity)
            recyclerKeysSources.adapter = adapter
        }
    }

    private fun observeItems() {
        observe(viewModel.keysSourceIdentifiers, ::handleKeysSourceIdentifierItems)
    }

    private fun handleKeysSourceIdentifierItems(items: List<Any>) {
        adapter.setDataAndNotify(items)
    }

    private fun selectKeysSourceIdentifier(keysSourceIdentifier: KeysSourceIdentifier) {
        // Only rutokenNFC goes through the NFC screen; every other identifier is signed right
        // away.
        if (keysSourceIdentifier == KeysSourceIdentifier.rutokenNFC) {
            requireNfc { router.replaceScreen(NfcNewKeysSourceAttentionScreen(dssUserItem, request)) }
        } else {
            runAndHideProgress { viewModel.signRequest(keysSourceIdentifier) }
        }
    }
}
