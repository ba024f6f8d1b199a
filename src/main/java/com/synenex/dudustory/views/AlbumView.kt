/*
 * Shows one album as a cell with a cover, name, subtitle, paid or bought label and episode count,
 * all bound from view_album_item. render fills these views and sets a click listener. The listener
 * starts a stay-duration record on the player service, chosen by the pv source. It then opens the
 * album's detail screen and logs a tracking event. All three constructors inflate the same layout,
 * so the view can be built from code or from XML.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.App
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Device
import com.synenex.dudustory.data.StayDuration
import com.synenex.dudustory.ui.detail.DetailActivity
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.TrackUtil
import kotterknife.bindView

class AlbumView : RelativeLayout {
    val cover: SimpleDraweeView by bindView(R.id.cover)
    val title: TextView         by bindView(R.id.title)
    val desc: TextView          by bindView(R.id.desc)
    val label: TextView         by bindView(R.id.label)
    val count: TextView         by bindView(R.id.count)

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context, attr: android.util.AttributeSet) : super(context, attr) {
        init()
    }

    constructor(context: Context?, attr: android.util.AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_album_item, this)
    }

    fun render(album: Album, pv: String) {
        ImageDisplayer.displayImage(album.thumbnail_url, cover)
        title.text = album.name

        // An empty or null sub_name sets empty text, so a reused view does not keep an earlier
        // album's subtitle.
        if (TextUtils.isEmpty(album.sub_name)) {
            desc.text = ""
        } else {
            desc.text = album.sub_name
        }

        setOnClickListener {
            // Only the "main" and "category" pv values start a stay duration. For any other value
            // the listener goes straight to opening the detail screen and tracking.
            if (pv == "main") {
                App.getPlayerService()!!.startNewStayDuration(StayDuration.TYPE_RECOMMEND_ALBUM, album.id.toString())
            } else if (pv == "category") {
                App.getPlayerService()!!.startEmptyNewStayDuration()
            }
            DetailActivity.start(context, album)
            TrackUtil.trackEvent(pv, "recommend.album.click", album.name)
        }

        // VIP albums show "已购" if the id is in Device.getBought_ids(), otherwise "付费"; free albums hide
        // the label but keep its space.
        if (album.is_vip) {
            if (Device.getBought_ids().contains(album.id)) {
                label.setBackgroundResource(R.drawable.bg_brought_label)
                label.text = "已购"
            } else {
                label.setBackgroundResource(R.drawable.bg_pay_label)
                label.text = "付费"
            }
            label.visibility = View.VISIBLE
        } else {
            label.visibility = View.INVISIBLE
        }
        // Example: an audio_count of 12 shows "12集".
        count.text = "${album.audio_count}集"
    }
}
