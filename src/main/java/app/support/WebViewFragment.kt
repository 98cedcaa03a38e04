/*
 * Shows a web page whose title and URL come from the arguments set by newInstance. On view
 * creation it wires the toolbar and enables JavaScript, file access and DOM storage. It then loads
 * the link with an Accept-Language header from the current locale. Only when the title equals the
 * common-questions string does it show the view model's log results as toasts and route mailto
 * links to the view model's email sending. Back handling steps back through WebView history first.
 */
package app.support

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import app.certificates.currentLocale
import app.certificates.log
import app.certificates.observe
import app.certificates.showToast
import app.info.AppInfoViewModel
import app.ui2.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ui.binding.FragmentWebviewBinding

class WebViewFragment : BaseFragment<FragmentWebviewBinding>(R.layout.fragment_webview) {

    companion object {
        private const val TAG = "WebViewFragment"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_LINK = "ARG_LINK"
        private const val MAIL_TO = "mailto:"

        /**
         * ARG_LINK must be present, because setupWebView asserts it non-null. A fragment created
         * without these arguments throws when its view is set up.
         */
        fun newInstance(title: String, link: String): WebViewFragment = WebViewFragment().apply {
            arguments = bundleOf(
                ARG_TITLE to title,
                ARG_LINK to link
            )
        }
    }

    override val viewModel: AppInfoViewModel by viewModel()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentWebviewBinding =
        FragmentWebviewBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWebView()
    }

    private fun navigateUp(fragment: WebViewFragment, view: android.view.View) {
        clearRequests()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() = with(binding) {
        toolbar.setNavigationOnClickListener { navigateUp(this@WebViewFragment, it) }

        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true

        // This compares the localized string with the passed title, so mail interception depends
        // on the caller passing exactly that text.
        if (getString(R.string.help_action_common_questions) == arguments?.getString(ARG_TITLE)) {
            log(TAG, "We are at common support and ready to send logs")

            observe(viewModel.logResult) { message ->
                message?.let {
                    activity?.showToast(it)
                }
            }

            webView.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val requestUrl = request.url.toString()

                    log(TAG, "Url request: $requestUrl")

                    return if (requestUrl.startsWith(MAIL_TO)) {
                        // For example, "mailto:ADDR?subject=S" loses its seven-character prefix
                        // and its query, leaving "ADDR". Returning true stops the WebView from
                        // loading the link.
                        viewModel.sendEmail(requireActivity(), requestUrl.substring(MAIL_TO.length).substringBefore('?'))
                        true
                    } else {
                        // Every other URL gets the default handling, so the WebView loads it
                        // itself.
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }

            }
        }

        val headers = HashMap<String, String>()

        // Only the language code is sent, such as "ru" rather than a region-qualified tag.
        headers["Accept-Language"] = currentLocale.language

        webView.loadUrl(arguments?.getString(ARG_LINK)!!, headers)
    }

    /**
     * Returns true after stepping back one page in history, and false when there is no earlier
     * page to return to.
     */
    override val isProgressBlocking: Boolean get() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()

            return true
        }
        return false
    }

}
