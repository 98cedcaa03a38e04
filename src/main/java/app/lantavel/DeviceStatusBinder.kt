/*
 * Builds the list-row delegate that shows one device/user entry in a RecyclerView and picks a
 * single status line for it from the device's error, status, certificate set and operation count.
 * createDelegate registers a click handler and a bind block. On every bind, the bind block
 * evaluates an ordered chain of conditions. Each outcome ends in exactly one of showError,
 * showProgress or showStatus. Those three share the same binding and each resets every view they
 * touch, so a recycled row never keeps the previous item's alpha, icon or secondary rows.
 * showStatus can also reveal a certificate row and a user-expiry row beneath the main status.
 */
package app.lantavel

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.certificates.ContextUtils
import app.certificates.DateTimeUtils
import app.certificates.Logger
import app.certificates.TextViewDrawables
import app.certificates.daysUntilExpiry
import app.certificates.dp
import app.certificates.hide
import app.certificates.isDeviceExpired
import app.certificates.load
import app.certificates.show
import ad.ApplicationSettings
import app.ui.DeviceInfo
import app.ui2.ListItem
import com.bumptech.glide.RequestBuilder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.DssErrorInfo
import ui.binding.DssUserItemBinding

/**
 * Holds no state; all members are stateless functions or singleton function objects, so one
 * delegate can be shared across adapters.
 */
object DeviceStatusBinder {

    /**
     * The outer lambda runs once per created view holder, while the inner bind block runs each
     * time an item is bound. Settings are read on every bind through findCertificate, so changes
     * in them apply on the next rebind.
     */
    @JvmStatic
    fun createDelegate(
        settings: ApplicationSettings,
        onClick: (DssUserItem) -> Unit,
        onMyDssLost: () -> Unit,
    ) = adapterDelegateViewBinding<DssUserItem, ListItem, DssUserItemBinding>(BindingInflater) {
        // The listener reads item when the click happens, so it reports whichever item is
        // currently bound to this recycled holder, not the first one.
        binding.root.setOnClickListener { onClick(item) }

        // Checked only when the holder is created. If the SDK instance is missing, the row is
        // collapsed and the bind block is never registered, so later binds to this holder leave
        // its views untouched.
        if (MyDss.getInstance() == null) {
            Logger.warn(this, "dssUserDelegate", "MyDss is lost")
            binding.root.visibility = View.GONE
            onMyDssLost()

            return@adapterDelegateViewBinding
        }

        bind {
            with(binding) {

                // basics
                tvTitle.text = item.name
                // The placeholder object is passed along with a possibly null URL, so rows without
                // info still get the placeholder image.
                ivLogo.load(item.info?.logoUrl(), PlaceholderApplier)

                // preparations
                val operations = item.operationsCount
                // These values are computed before the branch chain so that logging and every
                // branch see one consistent snapshot of the item.
                val problemCertificate = item.findCertificate(settings)
                val certificateSet = item.buildCertificateSet()
                val daysUserWillExpire = item.user.daysUntilExpiry

                // Exactly one of the warn or debug lines is emitted per bind: warn when a problem
                // certificate exists, debug otherwise.
                problemCertificate?.let {
                    Logger.warn(
                        this@adapterDelegateViewBinding,
                        "dssUserDelegate",
                        "Problem ${it.type} for ${item.user.name}: rid/cid = " +
                                "${it.dssCertificateRequestId}/${it.dssCertificateId}, state = ${it.state}"
                    )
                } ?: Logger.debug(this@adapterDelegateViewBinding, "dssUserDelegate", "No problem certificates found for ${item.user.name}")
                Logger.debug(
                    this@adapterDelegateViewBinding,
                    "dssUserDelegate",
                    "Detected certificates/requests state for ${item.user.name}: $certificateSet"
                )

                // The first true branch wins, so order is significant. Errors come first, then
                // terminal device states, then a progress state while data is incomplete, then
                // certificate-driven states. For example, an expired device with a type-17 error
                // shows the user-expired status from the second branch, and a third branch never
                // runs. Everything below the null check can use operations as a non-null Int
                // through the smart cast on the local val.
                when {
                    // check for errors
                    (item.error != null && item.error?.isNetworkType17 == false) -> showError(context, this, item.error!!)

                    // stable states
                    item.user.isDeviceExpired(item.status) -> showStatus(context, this, getString(R.string.user_expired), alpha = 1F, drawable = R.drawable.ic_status_error)
                    (item.error != null && item.error?.isNetworkType17 == true) -> showStatus(context, this, getString(R.string.user_expired), alpha = 1F, drawable = R.drawable.ic_status_error)
                    (item.status == DSSDevice.DSSDeviceStatus.ApproveRequired) -> showStatus(context, this, getString(R.string.device_approve_required), alpha = 1F, drawable = R.drawable.ic_status_approve_required)
                    (item.status == DSSDevice.DSSDeviceStatus.Rejected) -> showStatus(context, this, getString(R.string.device_declined), alpha = 1F, drawable = R.drawable.ic_status_declined)

                    // check for empty fields
                    (certificateSet == null) || (item.status == null) || (operations == null) -> showProgress(this, getString(R.string.status_check))

                    // simple case: one or more operations available
                    (operations > 0) && (item.status == DSSDevice.DSSDeviceStatus.Active) &&
                            (certificateSet == CertificateRequestState.ACTIVE_CRT) -> showStatus(
                        context,
                        this,
                        status = context.resources.getQuantityString(R.plurals.operations_available_plurals, operations, operations),
                        alpha = 1F,
                        drawable = R.drawable.ic_operation,
                        problemCertificate = problemCertificate,
                        daysUserWillExpire = daysUserWillExpire
                    )

                    // no operations available
                    (operations == 0) && (item.status == DSSDevice.DSSDeviceStatus.Active) &&
                            (certificateSet == CertificateRequestState.ACTIVE_CRT) -> showStatus(
                        context,
                        this,
                        status = getString(R.string.no_operations),
                        alpha = 1F,
                        drawable = R.drawable.ic_no_operation,

                        isEnabledStatus = false,

                        problemCertificate = problemCertificate,

                        daysUserWillExpire = daysUserWillExpire
                    )

                    // unsigned request
                    (certificateSet == CertificateRequestState.UNSIGNED_REQUEST_AND_NO_ACTIVE_CERTIFICATES_AT_ALL ||
                            certificateSet == CertificateRequestState.UNSIGNED_REQUEST_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE) &&
                            (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // Both unsigned-request variants share one message, and the problem
                        // certificate is forwarded so the certificate row can still appear under
                        // it.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.certificate_required),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_need_new,
                            problemCertificate = problemCertificate
                        )
                    }
                    (certificateSet == CertificateRequestState.UNSIGNED_REQUEST) && (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // Reached only when neither of the two more specific unsigned-request
                        // variants above matched.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.unsigned_certificate_request_warning),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_need_new,
                            problemCertificate = problemCertificate
                        )
                    }

                    // not installed
                    (certificateSet == CertificateRequestState.NOT_INSTALLED ||
                            certificateSet == CertificateRequestState.NOT_INSTALLED_AND_NO_ACTIVE_CERTIFICATES_AT_ALL ||
                            certificateSet == CertificateRequestState.NOT_INSTALLED_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE) &&
                            (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // Three not-installed variants collapse into one message; user expiry is
                        // not passed here, so the user-expiry row stays hidden.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.not_installed_certificate_warning),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_need_new,
                            problemCertificate = problemCertificate
                        )
                    }

                    // certificate request created
                    (certificateSet == CertificateRequestState.REQ) && (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // Unlike the neighbouring branches, this one forwards both the problem
                        // certificate and the user expiry days.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.certificate_request_created),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_request,
                            problemCertificate = problemCertificate,
                            daysUserWillExpire = daysUserWillExpire
                        )
                    }

                    // hold
                    (certificateSet == CertificateRequestState.HOLD) && (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // The problem certificate is deliberately not forwarded here, so the main
                        // line carries the hold state and the certificate row stays hidden.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.certificate_hold),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_hold,
                            daysUserWillExpire = daysUserWillExpire
                        )
                    }

                    // rejected
                    (certificateSet == CertificateRequestState.REJECTED) && (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // As with hold, only user expiry is passed, so the certificate row stays
                        // hidden for a rejected request.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.certificate_rejected),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_expired,
                            daysUserWillExpire = daysUserWillExpire
                        )
                    }

                    // check problemCertificate
                    (problemCertificate != null) && (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // Reached only when the certificate set matched none of the named states
                        // above but a problem certificate still exists. notAfter is compared
                        // against this value in epoch seconds.
                        val epoch = DeviceInfo.currentEpochSeconds()

                        // already expired
                        if ((problemCertificate.notAfter < epoch) || (problemCertificate.state == DSSCertificate.State.not_valid))
                            // An invalid state counts as expired even when notAfter still lies in
                            // the future.
                            showStatus(
                                context,
                                this,
                                status = getString(R.string.certificate_expired),
                                alpha = 1F,
                                drawable = R.drawable.ic_status_certificate_expired,
                                daysUserWillExpire = daysUserWillExpire
                            )

                        // will expire
                        else
                            showStatus(
                                context,
                                this,
                                status = context.getString(
                                    R.string.certificate_will_expire,
                                    ContextUtils.getPluralString(
                                        context,
                                        R.plurals.days,
                                        DateTimeUtils.getDaysUntil(problemCertificate.notAfter),
                                        R.string.today
                                    )
                                ),
                                alpha = 1F,
                                drawable = R.drawable.ic_status_certificate_will_expire,
                                daysUserWillExpire = daysUserWillExpire
                            )
                    }

                    // empty params but active
                    (certificateSet == CertificateRequestState.EMPTY || certificateSet == CertificateRequestState.INACTIVE_CRT) &&
                            (item.status == DSSDevice.DSSDeviceStatus.Active) -> {
                        // Both an empty set and one with only inactive certificates are shown as a
                        // pending request.
                        showStatus(
                            context,
                            this,
                            status = getString(R.string.certificate_request_pending),
                            alpha = 1F,
                            drawable = R.drawable.ic_status_certificate_need_new,
                            daysUserWillExpire = daysUserWillExpire
                        )
                    }

                    // device statuses
                    (item.status == DSSDevice.DSSDeviceStatus.Installed) -> showStatus(context, this, getString(R.string.confirm_registration))
                    (item.status == DSSDevice.DSSDeviceStatus.NotVerified) -> showStatus(context, this, getString(R.string.confirm_account_creation))

                    // fallback
                    else -> showStatus(context, this, "")

                }
            }
        }
    }

    /**
     * The message and the icon are chosen independently but with the same check order. If several
     * error flags were true at once, type 1 would win in both. For example, a type-14 error gives
     * the user-not-found text with the declined icon, and any unmatched error gives the generic
     * status-check text with the error icon.
     */
    @JvmStatic
    fun showError(context: Context, binding: DssUserItemBinding, error: DssErrorInfo): Unit = with (binding) {
        val textRes = when {
            error.isNetworkType1 -> R.string.failure_network_connection
            error.isNetworkType14 -> R.string.error_user_not_found
            error.isNetworkType18 -> R.string.error_user_blocked
            else -> R.string.status_check_error
        }

        val drawableRes = when {
            error.isNetworkType1 -> R.drawable.ic_status_net_error
            error.isNetworkType18 || error.isNetworkType14 -> R.drawable.ic_status_declined
            else -> R.drawable.ic_status_error
        }

        // Errors are always shown at full opacity with the status enabled, undoing any dimming
        // left by a previous bind of this holder.
        cardLogo.alpha = 1F
        ivLogo.alpha = 1F
        tvTitle.alpha = 1F
        tvStatus.isEnabled = true

        tvStatus.text = context.getString(textRes)
        TextViewDrawables.setDrawable(tvStatus, drawableRes)
        tvStatus.compoundDrawablePadding = 10.dp()

        // Secondary rows and the progress bar are hidden so that only the error line remains.
        llCertsExpires.hide()
        llUserExpires.hide()
        progressBar.hide()
    }

    // status is still being checked: dimmed item with a visible progress bar
    @JvmStatic
    fun showProgress(binding: DssUserItemBinding, status: String): Unit = with(binding) {
        cardLogo.alpha = 0.4F
        ivLogo.alpha = 0.4F
        tvTitle.alpha = 0.4F
        tvStatus.isEnabled = true

        tvStatus.text = status
        // Drawable resource 0 and zero padding are paired, so no gap is reserved for an icon while
        // progress is shown.
        TextViewDrawables.setDrawable(tvStatus, 0)
        tvStatus.compoundDrawablePadding = 0.dp()

        llCertsExpires.hide()
        llUserExpires.hide()
        progressBar.show()
    }

    /**
     * Defaults give a dimmed row with the attention icon. Callers that pass only a text, such as
     * the device-status and fallback branches, get exactly that look.
     */
    @JvmStatic
    fun showStatus(
        context: Context,
        binding: DssUserItemBinding,
        status: String,
        alpha: Float = 0.4F,
        drawable: Int = R.drawable.ic_status_attention,
        isEnabledStatus: Boolean = true,
        problemCertificate: DSSCertificate? = null,
        daysUserWillExpire: Int? = null,
    ): Unit = with(binding) {
        // Every view is reset before the optional rows are considered. This keeps a reused holder
        // from showing leftovers from a different item.
        cardLogo.alpha = alpha
        ivLogo.alpha = alpha
        tvTitle.alpha = alpha
        tvStatus.isEnabled = isEnabledStatus

        tvStatus.text = status
        TextViewDrawables.setDrawable(tvStatus, drawable)
        tvStatus.compoundDrawablePadding = 10.dp()

        // The optional rows start hidden and are re-shown below only when their argument is
        // non-null and, for certificates, when the type and state qualify.
        llCertsExpires.hide()
        llUserExpires.hide()
        progressBar.hide()

        // mark will expire
        problemCertificate?.let { prob ->
            llCertsExpires.show()
            // The row is made visible first and then hidden again in the cases that should not
            // show it. This leaves it visible only for the qualifying certificate states.
            when (prob.type) {
                DSSCertificate.Type.Crt -> {
                    // Checks run in order: hold first, then expired or invalid, then the
                    // remaining-days window.
                    tvCertsExpiresStatus.apply {
                        when {
                            (prob.state == DSSCertificate.State.hold) -> {
                                TextViewDrawables.setDrawable(this, R.drawable.ic_status_certificate_hold)
                                text = context.getString(R.string.certificate_hold)
                            }

                            ((prob.notAfter < DeviceInfo.currentEpochSeconds()) || (prob.state == DSSCertificate.State.not_valid)) -> {
                                TextViewDrawables.setDrawable(this, R.drawable.ic_status_certificate_expired)
                                text = context.getString(R.string.certificate_expired)
                            }

                            else -> {
                                // Only certificates within 30 days of expiry keep the row visible.
                                // For example, 5 days shows the will-expire warning, while 45 days
                                // hides the row again.
                                val days = DateTimeUtils.getDaysUntil(prob.notAfter)
                                if (days < 30) {
                                    TextViewDrawables.setDrawable(this, R.drawable.ic_status_certificate_will_expire)
                                    text = context.getString(
                                        R.string.certificate_will_expire,
                                        ContextUtils.getPluralString(context, R.plurals.days, days, R.string.today)
                                    )
                                } else llCertsExpires.hide()
                            }
                        }
                    }
                }

                // For a request, only the rejected state produces a visible row; every other
                // request state hides it.
                DSSCertificate.Type.Req -> {
                    tvCertsExpiresStatus.apply {
                        when {
                            (prob.state == DSSCertificate.State.rejected) -> {
                                TextViewDrawables.setDrawable(this, R.drawable.ic_status_certificate_expired)
                                text = context.getString(R.string.certificate_rejected)
                            }

                            else -> llCertsExpires.hide()
                        }
                    }
                }

                else -> llCertsExpires.hide()
            }
        }

        // user will expire
        daysUserWillExpire?.let { days ->
            llUserExpires.show()
            // Unlike the certificate row, this row has no day threshold: any non-null value is
            // shown, whatever its size.
            tvUserExpiresStatus.apply {
                text = context.getString(R.string.user_will_expire, ContextUtils.getPluralString(context, R.plurals.days, days, R.string.today))
            }
        }
    }

    /**
     * Passed as the inflater for the delegate so each holder gets a freshly inflated binding.
     */
    private object BindingInflater : (LayoutInflater, ViewGroup) -> DssUserItemBinding {

        /**
         * attachToRoot is false because the RecyclerView adds the item view to the parent itself.
         */
        override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup) = DssUserItemBinding.inflate(layoutInflater, root, false)
    }

    private object PlaceholderApplier : (RequestBuilder<Drawable>) -> RequestBuilder<Drawable> {

        /**
         * Glide shows this drawable while the logo loads and when no URL is supplied.
         */
        override fun invoke(builder: RequestBuilder<Drawable>) = builder.placeholder(R.drawable.temp_oval)
    }
}
