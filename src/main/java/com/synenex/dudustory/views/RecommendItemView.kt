/*
 * A list item that shows an audio's name and cover and runs a playing indicator when that audio is
 * the player service's current one. render() sets all of the state, while startAnimation and
 * stopAnimation toggle the indicator. isAnimationRunning keeps a second start call from restarting
 * an animation that is already running. The layout is inflated in init, before any bound view is
 * read.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.App
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.service.PlayerService
import com.synenex.dudustory.utils.ImageDisplayer

import kotterknife.bindView

class RecommendItemView(context: Context) : RelativeLayout(context)  {

    val cover: SimpleDraweeView by bindView<SimpleDraweeView>(R.id.cover)
    val text: TextView by bindView<TextView>(R.id.text)
    val anim: ImageView by bindView<ImageView>(R.id.anim)

    /**
     * Set by startAnimation and cleared by each stopAnimation call.
     */
    var isAnimationRunning: Boolean = false
    var audio: Audio? = null

    init {
        init()
    }

    /**
     * Inflates into this view as parent, so the bindView lookups above find these children; render
     * must come after it.
     */
    fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_recommend_item, this)
    }

    fun render(audio: Audio) {
        this.audio = audio

        text.text = audio.name
        // The audio's own thumbnail wins, then the album's; with neither, the cover is cleared.
        if (!TextUtils.isEmpty(audio.thumbnail_url)) {
            ImageDisplayer.displayImage(audio.thumbnail_url, cover)
        } else if (audio.album != null && !TextUtils.isEmpty(audio.album.thumbnail_url)) {
            ImageDisplayer.displayImage(audio.album.thumbnail_url, cover)
        } else {
            // Clears the cover so an image from an earlier render does not remain.
            cover.setImageURI(null as String?)
        }

        val playerService: PlayerService? = App.getPlayerService()

        // If the service is null, the right side is null, and the non-null audio never equals it,
        // so the indicator is stopped.
        if (audio == playerService?.mCurrentAudio) {
            anim.visibility = View.VISIBLE
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    fun startAnimation() {
        if (!isAnimationRunning) {
            // The anim view's drawable must be an AnimationDrawable, or this cast throws.
            val animation: AnimationDrawable = anim.drawable as AnimationDrawable
            anim.visibility = View.VISIBLE
            animation.start()
            isAnimationRunning = true
        }
    }

    /**
     * No guard here: each call stops and hides the indicator, whatever its current state.
     */
    fun stopAnimation() {
        val animation: AnimationDrawable = anim.drawable as AnimationDrawable
        animation.stop()
        anim.visibility = View.GONE
        isAnimationRunning = false
    }
}
