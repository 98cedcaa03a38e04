/*
 * Declares a Koin module's definitions for the view models and one presenter that the screens use.
 * Each is registered as a factory, so each lookup builds a new instance instead of sharing one.
 * Values that differ per screen are read by position from the parameters the caller passes: saved
 * state, the selected user, a device, a certificate, a history record or a file Uri. The other
 * constructor arguments are resolved by type from the same graph. declare must run on the module
 * before any of these types is requested.
 */
package di

import org.koin.core.module.Module
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import app.credentials.CredentialsViewModel
import app.certificates2.CertificatesViewModel
import devices.DevicesViewModel
import app.ui.barcode.QrCodeViewModel
import app.deviceinfo.DeviceDetailsViewModel
import app.ui.text.DssUserInfoViewModel
import app.certificateinfo.CertificateInfoViewModel
import app.bellator.BellaTorViewModel
import app.keycreate.KeysSourceIdentifierViewModel
import app.share.RootViewModel
import app.syravo.SyraVoViewModel
import app.syvidor.details.SyviDorViewModel
import app.syvidor.details.OperationDetailsViewModel
import app.syvidor.details.DocumentDetailsViewModel
import app.permissions.UploadDocumentViewModel
import jaltazo.JaltaZoViewModel
import debug.DebugViewModel
import app.info.AppInfoViewModel
import app.registration.DssRegistrationViewModel
import app.lantavel.DssUserItem
import app.details.DssDocumentDetailsItem
import app.details.DssHistoryRecord
import app.deeplink.BellaTor
import app.deeplink.DssPush
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import zennero.CertificateRequestPresenter
import app.sybefen.SybeFenListViewModel
import app.sybefen.SybeFenLoaderViewModel
import account.AccountManagementViewModel
import backup.BackupRestoreViewModel

// Registers the screens' view models as factories; positional parameters come from the caller, the rest from the scope.
object AppModules : ModuleDeclaration {
    /**
     * with makes appModule the receiver, so each factory call below adds a definition to that
     * module.
     */
    override fun declare(appModule: Module): Unit = with(appModule) {
        // Each bare get() is resolved by the parameter type the constructor expects, so a
        // definition for that type must exist elsewhere in the graph.
        factory<RootViewModel> { RootViewModel(get()) }
        factory<SyraVoViewModel> { SyraVoViewModel(get()) }
        factory<JaltaZoViewModel> { JaltaZoViewModel(get()) }
        factory<DebugViewModel> { DebugViewModel(get()) }
        factory<AppInfoViewModel> { AppInfoViewModel(get()) }
        // All six constructor arguments come from the graph, so the caller passes no parameters
        // for this one.
        factory<DssRegistrationViewModel> { DssRegistrationViewModel(get(), get(), get(), get(), get(), get()) }
        // SavedStateHandle is expected at index 0, so the caller has to supply it as the first
        // parameter.
        factory<CredentialsViewModel> {params -> CredentialsViewModel(params.elementAt(0, SavedStateHandle::class), get(), get())}
        factory<CertificatesViewModel> { params -> CertificatesViewModel(params.elementAt(0, DssUserItem::class), get(), get()) }
        factory<DevicesViewModel> { params -> DevicesViewModel(params.elementAt(0, DssUserItem::class), get())}
        factory<QrCodeViewModel> { params -> QrCodeViewModel(params.elementAt(0, DssUserItem::class)) }
        // Indices here are 0, 1 and 2, for SavedStateHandle, DssUserItem and DSSDevice in that
        // order, so a caller must pass those three values in the same order.
        factory<DeviceDetailsViewModel> { params -> DeviceDetailsViewModel(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, DssUserItem::class), params.elementAt(2, DSSDevice::class), get(), get()) }
        factory<DssUserInfoViewModel> { params -> DssUserInfoViewModel(params.elementAt(0, DssUserItem::class), params.elementAt(1, String::class), params.elementAt(2, String::class), get(), get(), get()) }
        // The certificate list is read from index 1 as an Array<DSSCertificate>, after the user
        // item at index 0.
        factory<SybeFenListViewModel> { params -> SybeFenListViewModel(params.elementAt(0, DssUserItem::class), params.elementAt(1, Array<DSSCertificate>::class), get()) }
        factory<SybeFenLoaderViewModel> { params -> SybeFenLoaderViewModel(params.elementAt(0, DssUserItem::class), get()) }
        factory<CertificateRequestPresenter> { params -> CertificateRequestPresenter(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, DssUserItem::class), get(), get(), get()) }
        factory<BellaTorViewModel> { params -> BellaTorViewModel(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, BellaTor::class), get()) }
        // The view model is written with its full package name because it is not among the
        // imports.
        factory<cloudinfo.CloudServiceInfoViewModel> { params -> cloudinfo.CloudServiceInfoViewModel(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, BellaTor::class), get()) }
        factory<AccountManagementViewModel> { params -> AccountManagementViewModel(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, DssUserItem::class), get(), get(), get(), get(), get(), get()) }
        // This one takes no caller parameters; all four of its arguments come from the graph.
        factory<BackupRestoreViewModel> { BackupRestoreViewModel(get(), get(), get(), get()) }
        factory<KeysSourceIdentifierViewModel> { params -> KeysSourceIdentifierViewModel(params.elementAt(0, DssUserItem::class), params.elementAt(1, DSSCertificate::class), get()) }
        // Four caller parameters are read here, ending with a DssPush at index 3, before the three
        // graph-resolved arguments.
        factory<CertificateInfoViewModel> { params -> CertificateInfoViewModel(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, DssUserItem::class), params.elementAt(2, DSSCertificate::class), params.elementAt(3, DssPush::class), get(), get(), get()) }
        factory<SyviDorViewModel> { params -> SyviDorViewModel(params.elementAt(0, DssUserItem::class)) }
        factory<OperationDetailsViewModel> { params -> OperationDetailsViewModel(params.elementAt(0, DssUserItem::class), params.elementAt(1, DssHistoryRecord::class), get()) }
        factory<DocumentDetailsViewModel> { params -> DocumentDetailsViewModel(params.elementAt(0, DssUserItem::class), params.elementAt(1, DssHistoryRecord::class), params.elementAt(2, DssDocumentDetailsItem::class), get()) }
        // The Uri at index 2 follows the saved state and the user item, and four more arguments
        // are resolved from the graph.
        factory<UploadDocumentViewModel> { params -> UploadDocumentViewModel(params.elementAt(0, SavedStateHandle::class), params.elementAt(1, DssUserItem::class), params.elementAt(2, Uri::class), get(), get(), get(), get()) }
    }
}
