/*
 * Shows the NFC attention screen for key creation. On confirm, it asks its view model to sign a
 * certificate request with the rutokenNFC key source. The view model is built lazily through Koin,
 * with the DSS user and the request as parameters, and is kept in the fragment's own
 * ViewModelStore.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.keycreate

import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import app.lantavel.DssUserItem
import app.params.of
import app.support.NfcAttentionFragment
import org.koin.android.ext.android.getKoinScope
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.altatro.mydss.v2.R
import ui.binding.NfcAttentionBinding
import viewmodel.createViewModelFactory

class CreateKeysFragment : NfcAttentionFragment() {
    companion object {
        private const val ARG_DSS_USER = "arg_dss_user"
        private const val ARG_DSS_REQUEST = "arg_dss_request"

        fun newInstance(dssUserItem: DssUserItem, request: DSSCertificate): CreateKeysFragment {
            val fragment = CreateKeysFragment()
            // bundleOf accepts only values a Bundle can hold, so both arguments must be of such
            // types or it throws IllegalArgumentException.
            fragment.arguments = bundleOf(
                ARG_DSS_USER to dssUserItem,
                ARG_DSS_REQUEST to request
            )
            return fragment
        }
    }

    private val viewModelLazy: Lazy<KeysSourceIdentifierViewModel>

    init {
        // The view model receives the DSS user and the request as parameters
        val parameters = { of(dssUserItem, request) }
        // The lambdas put off reading the owner, user and request until the view model is first
        // created. During construction, newInstance has not yet attached the arguments.
        val ownerProducer = { this@CreateKeysFragment }
        val scope = getKoinScope()
        viewModelLazy = createViewModelLazy(
            KeysSourceIdentifierViewModel::class,
            { ownerProducer().viewModelStore },
            {
                createViewModelFactory(
                    ownerProducer(),
                    KeysSourceIdentifierViewModel::class,
                    null,
                    parameters,
                    null,
                    scope
                )
            }
        )
    }

    override val viewModel: KeysSourceIdentifierViewModel get() {
        return viewModelLazy.value
    }

    override fun setupListeners() {
        super.setupListeners()
        (binding as NfcAttentionBinding).messageText.text = getString(R.string.nfc_message_ready_to_start_create_keys)
    }
    override fun onConfirm() {
        runAndHideProgress {
            // The key source is fixed to rutokenNFC here rather than read from the arguments.
            viewModel.signRequest(KeysSourceIdentifier.rutokenNFC)
        }
    }
}
