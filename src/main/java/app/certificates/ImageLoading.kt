package app.certificates

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/** Shows the image at [url] (a service's logo) in this view through Glide, after the caller's [transform]. */
fun ImageView.load(url: String?, transform: RequestBuilder<Drawable>.() -> RequestBuilder<Drawable> = { this }) {
    Glide.with(this).load(url).transform().into(this)
}

/** DssExistFragment's name for the logo load. */
fun ImageView.loadFromSignatureImage(url: String?) = load(url)
