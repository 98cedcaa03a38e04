package app.links.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.certificates.stripUrlScheme
import ui.binding.ChooseButtonItemBinding

fun createLinkDelegate(onClick: (String) -> Unit): l8.c_2<List<Any>> = m8.b_2(
    BindingFactory,
    { item, _, _ -> item is LinkItem },
    { holder: m8.a_2<LinkItem, ChooseButtonItemBinding> ->
        with(holder.G()) {
            // Both the change tap and the text tap pass the full link.
            chooseButton.setOnChangeClick {
                onClick(holder.I().link)
            }
            chooseButton.setOnTextClick {
                onClick(holder.I().link)
            }
        }
        holder.F {
            with(holder.G()) {
                chooseButton.setDescription(holder.I().description)
                // Only the shown text drops the scheme; onClick still gets the full link.
                chooseButton.setChooseText(holder.I().link.stripUrlScheme())
            }
        }
    },
    InflaterFactory
)

private object InflaterFactory : (ViewGroup) -> LayoutInflater {
    override fun invoke(parent: ViewGroup): LayoutInflater =
        LayoutInflater.from(parent.context)
}

private object BindingFactory : (LayoutInflater, ViewGroup) -> ChooseButtonItemBinding {
    override fun invoke(layoutInflater: LayoutInflater, root: ViewGroup) =
        ChooseButtonItemBinding.inflate(layoutInflater, root, false)
}
