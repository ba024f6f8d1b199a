/*
 * Shows an album's cover, price and title in a header, and sends taps on the submit button either
 * to a pay callback or to a play-all callback. Every constructor inflates the layout into this
 * view, and the bound views are looked up from that inflated layout. render fills the views and
 * sets the click handler. The host sets the two listener fields.
 */
package com.synenex.dudustory.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Device
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.TrackUtil
import java.text.DecimalFormat
import kotterknife.bindView

class DetailHeaderView : RelativeLayout {
    val cover: SimpleDraweeView by bindView(R.id.cover)
    val priceContainer: View by bindView(R.id.price_container)
    val price: TextView by bindView(R.id.price)
    val title: TextView by bindView(R.id.title)
    val submit: TextView by bindView(R.id.submit)

    var onPlayAllClickListener: OnClickListener? = null
    var onPayClickListener: OnClickListener? = null

    /**
     * The pattern "0.0#" keeps one or two decimals.
     */
    var format: DecimalFormat = DecimalFormat("0.0#")

    /**
     * This page name is passed first to each tracking event sent from this view.
     */
    val pv: String = "detail"

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_detail_header, this)
    }

    /**
     * A null album changes nothing, so the views and any earlier click handler stay as they were.
     */
    fun render(album: Album?) {
        album?.let {
            ImageDisplayer.displayImage(it.thumbnail_url, cover)
            // price is in hundredths; whole amounts are shown without decimals
            if (it.price % 100 == 0) {
                price.text = "${it.price / 100}元"
            } else {
                // Price 1250 shows as "12.5元" and 1299 as "12.99元" through the format, while 1200
                // took the branch above and shows as "12元".
                price.text = "${format.format(it.price / 100f)}元"
            }
            // Only a VIP album whose id is not among the device's bought ids shows its price.
            // INVISIBLE keeps the label's space in the layout.
            if (it.is_vip && !Device.getBought_ids().contains(it.id)) {
                price.visibility = View.VISIBLE
            } else {
                price.visibility = View.INVISIBLE
            }
            title.text = it.name
            submit.setOnClickListener {
                // This test runs again at click time, so an id added to the bought ids after
                // render switches the tap to play-all.
                if (album.is_vip && !Device.getBought_ids().contains(album.id)) {
                    // If no pay listener is set, the tap still sends the buy event.
                    onPayClickListener?.apply { this.onClick(submit) }
                    TrackUtil.trackEvent(pv, "buy.click")
                } else {
                    onPlayAllClickListener?.onClick(submit)
                    TrackUtil.trackEvent(pv, "play_all.click")
                }
            }
        }
    }
}
