/*
 * Shows a QR code for a user item passed in the arguments and raises screen brightness while the
 * fragment is visible. The user item becomes the view model's constructor parameter; once the
 * image view is laid out, its smaller side goes to generateQrCode, and the resulting bitmap comes
 * back through observed LiveData and is set on the image. Brightness is saved in onCreate, set to
 * full in onResume and restored in onPause.
 */
package app.ui.barcode

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import app.certificates.LazyValueProperty
import androidx.core.view.doOnLayout as afterLayout
import app.certificates.LiveDataBinder
import app.lantavel.DssUserItem
import app.params.of as parametersOf
import app.ui2.BaseFragment
import org.koin.android.ext.android.getKoinScope as getDefaultScope
import ru.altatro.mydss.v2.R
import ui.binding.BarcodeBinding
import viewmodel.createViewModelFactory
import kotlin.math.min

@OptIn(org.koin.core.annotation.KoinInternalApi::class)
class BarcodeFragment : BaseFragment<BarcodeBinding>(R.layout.fragment_barcode) {

    /**
     * Window brightness read in onCreate; a negative value, which Android uses for no override,
     * hands brightness back to the system setting when restored.
     */
    private var originalBrightness: Float = 0f

    companion object {

        /**
         * Stores the item under the same arg_dss_user key that dssUserItem reads back; bundleOf
         * only accepts types a Bundle can hold.
         */
        fun newInstance(dssUserItem: DssUserItem): BarcodeFragment {
            return BarcodeFragment().apply {
                arguments = bundleOf(
                    "arg_dss_user" to dssUserItem
                )
            }
        }
    }

    // Reads the user item from the fragment arguments
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_user")
        // A value of another type fails here with a clear message; a missing value passes this
        // check but then throws on the cast below, since null can't be cast to the non-null type.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property arg_dss_user has different class type")
        }
        value as DssUserItem
    }

    /**
     * The fragment is its own ViewModelStoreOwner, and the parameters lambda defers reading
     * dssUserItem until the factory runs on first access of viewModel.
     */
    override val viewModel: QrCodeViewModel by run {
        val parameters = { parametersOf(dssUserItem) }
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        val scope = getDefaultScope()
        createViewModelLazy(
            QrCodeViewModel::class,
            { ownerProducer().viewModelStore },
            { createViewModelFactory(ownerProducer(), QrCodeViewModel::class, null, parameters, null, scope) }
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BarcodeBinding {
        return BarcodeBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // сохраняем текущую яркость, чтобы вернуть потом
        originalBrightness = requireActivity().window.attributes.screenBrightness
    }

    override fun onPause() {
        super.onPause()

        // вернем изначальную яркость
        setScreenBrightness(originalBrightness)
    }

    override fun onResume() {
        super.onResume()

        // поднимаем яркость
        setScreenBrightness(1f)
    }

    /**
     * The attributes are changed and then assigned back, because only the assignment applies them
     * to the window.
     */
    private fun setScreenBrightness(brightness: Float) {
        val window = requireActivity().window
        val lp = requireActivity().window.attributes
        lp.screenBrightness = brightness
        window.attributes = lp
    }

    private fun handleShowCreateCrtButton(qrCodeBitmap: Bitmap) {
        binding.qrCodeImage.setImageBitmap(qrCodeBitmap)
    }

    private fun observeQrCode() {
        LiveDataBinder.observeNonNull(this, viewModel.qrBitmap, ::handleShowCreateCrtButton)
    }

    private fun setupViews() = with(binding) {
        toolbar.setNavigationOnClickListener {
            clearRequests()
        }

        // Waiting for layout gives real dimensions; the smaller side yields a square that fits,
        // e.g. a 900x1200 view gives 900.
        qrCodeImage.afterLayout {
            val size = min(qrCodeImage.width, qrCodeImage.height)

            viewModel.generateQrCode(size)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        observeQrCode()
    }
}
