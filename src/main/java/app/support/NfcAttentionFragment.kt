/*
 * Base fragment for an NFC attention screen. It inflates NfcAttentionBinding and reads a
 * DssUserItem and an optional DSSCertificate from its arguments through LazyValueProperty. It
 * wires the toolbar navigation button to clearRequests and the OK button to onConfirm, which
 * subclasses implement.
 */
package app.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.lantavel.DssUserItem
import app.ui2.BaseFragment
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.altatro.mydss.v2.R
import ui.binding.NfcAttentionBinding

abstract class NfcAttentionFragment : BaseFragment<NfcAttentionBinding>(R.layout.fragment_nfc_attention) {

	// Значения читаются из аргументов фрагмента по ключу
	protected val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
		val key = "arg_dss_user"
		val value = thisRef.arguments?.get(key)
		// A value of the wrong type throws ClassCastException naming the key; a missing
		// "arg_dss_user" also fails, on the cast to the non-null type below.
		if (value != null && value !is DssUserItem) {
			throw ClassCastException("Property $key has different class type")
		}
		value as DssUserItem
	}

	protected val request: DSSCertificate? by LazyValueProperty { thisRef: Fragment ->
		val key = "arg_dss_request"
		val value = thisRef.arguments?.get(key)
		if (value != null && value !is DSSCertificate) {
			throw ClassCastException("Property $key has different class type")
		}
		// Evaluates to null when "arg_dss_request" is absent.
		value as DSSCertificate?
	}

	companion object {}

	override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
		NfcAttentionBinding.inflate(inflater, container, false)

	/**
	 * Overrides must call super to keep both listeners.
	 */
	@CallSuper
	protected open fun setupListeners() = with(binding) {
		toolbar.setNavigationOnClickListener { clearRequests() }
		okButton.setOnClickListener { onConfirm() }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		setupListeners()
	}

	abstract fun onConfirm()

}
