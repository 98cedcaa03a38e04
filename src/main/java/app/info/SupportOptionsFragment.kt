/*
 * Lists this device's accounts for support and opens help pages in a web view screen. The view
 * model's users LiveData drives the list. loadUsers first posts the stored accounts without
 * service info, then posts them again once the service list has loaded, so a tap on a row can open
 * a page only after that second update.
 */
package app.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.createClickableItemDelegate
import app.certificates.observe
import app.certificates.setDataAndNotify
import app.lantavel.DssUserItem
import app.navigation.FragmentScreen
import app.support.WebViewFragment
import app.ui2.BaseFragment
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ui.binding.SupportOptionsBinding

/**
 * Support: the accounts of this device (a tap opens the support page of the account's service) and the common
 * questions help page.
 */
class SupportOptionsFragment : BaseFragment<SupportOptionsBinding>(R.layout.fragment_support_options) {

    override val viewModel: AppInfoViewModel by viewModel()

    private val adapter by lazy { ListDelegationAdapter<List<ListItem>>(createClickableItemDelegate(::openService)) }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        SupportOptionsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            toolbar.setNavigationOnClickListener { navigateBack() }
            rvSupportOptions.layoutManager = LinearLayoutManager(activity)
            rvSupportOptions.adapter = adapter
            layoutCommonQuestions.setOnClickListener { openCommonQuestions() }
        }
        // Observing starts before loadUsers, so the list that loadUsers sets at once reaches this
        // block. The empty text shows only when no account is stored.
        observe(viewModel.users) { users ->
            adapter.setDataAndNotify(users)
            binding.tvNoProfiles.isVisible = users.isEmpty()
        }
        viewModel.loadUsers()
    }

    private fun openService(item: DssUserItem) {
        // Nothing happens for an account whose service was not found or has no support link. The
        // page title falls back to the account name.
        item.info?.support?.let { openHelpPage(item.info?.title ?: item.name, it) }
    }

    private fun openCommonQuestions() =
        openHelpPage(getString(R.string.help_action_common_questions), getString(R.string.config_url_common_questions))

    private fun openHelpPage(title: String, link: String) =
        router.navigateTo(FragmentScreen(fragmentCreator = { WebViewFragment.newInstance(title, link) }))
}
