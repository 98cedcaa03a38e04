/*
 * Turns a Dss into the ordered rows of the cloud service screen: an optional description info row,
 * then optional site, support and dss link rows. The rows are built once when the view model is
 * created. They are published through a LiveData taken from the saved state.
 */
package cloudinfo

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import adapter.InfoItem
import app.certificates.log
import app.links.ui.LinkItem
import app.ui2.BaseViewModel
import app.ui2.ResourceManager
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.data.model.Dss

class CloudServiceInfoViewModel(
    state: SavedStateHandle,
    private val bellaTor: Dss,
    private val resourceManager: ResourceManager,
) : BaseViewModel() {

    /**
     * Backed by the given SavedStateHandle under "key_items"; the init block below replaces any
     * value it held.
     */
    val items: MutableLiveData<List<Parcelable>> = state.getLiveData("key_items")

    init {
        items.value = buildItems()
    }

    private fun buildItems(): List<Parcelable> {
        bellaTor.log(message = bellaTor.toString())

        // Each field adds a row only when it is non-null. For example, a Dss with a description
        // and a site but no support or dss gives an InfoItem followed by one LinkItem.
        val result: MutableList<Parcelable> = mutableListOf()
        val cloudDescription = bellaTor.description
        if (cloudDescription != null) {
            // InfoItem takes the string resource id itself, while the link rows get text already
            // resolved by resourceManager.
            result.add(
                InfoItem(
                    description = R.string.service_cloud_description,
                    title = cloudDescription
                )
            )
        }
        val site = bellaTor.site
        if (site != null) {
            result.add(
                LinkItem(
                    description = resourceManager.getString(R.string.service_cloud_site),
                    link = site,
                )
            )
        }
        val support = bellaTor.support
        if (support != null) {
            result.add(
                LinkItem(
                    description = resourceManager.getString(R.string.service_cloud_support),
                    link = support,
                )
            )
        }
        val redirect = bellaTor.dss
        if (redirect != null) {
            result.add(
                LinkItem(
                    description = resourceManager.getString(R.string.service_cloud_dss),
                    link = redirect,
                )
            )
        }
        return result
    }

    companion object
}
