/*
 * Shows a compact player bar for the shared player service: the cover, title, elapsed/total time,
 * a seek bar and previous, play/pause and next buttons. Button and seek actions go to
 * PlayerHelper, and each click is logged through TrackUtil under the pv key. On construction, if
 * the service holds a paused track, the bar is filled from the service's state. The cover spin is
 * driven by startAnimation and stopAnimation, which keep isAnimationRunning in step. renderCover
 * shares currentCoverUrl with the constructor setup, so the same image is not loaded twice.
 */
package com.synenex.dudustory.ui.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.App
import com.synenex.dudustory.R
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.PlayerHelper
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.TrackUtil

import kotterknife.bindView

class MiniPlayer : RelativeLayout  {

    val cover: SimpleDraweeView by bindView(R.id.mini_player_cover)
    val title: TextView by bindView(R.id.mini_player_title)
    val duration: TextView by bindView(R.id.mini_player_duration)
    val next: ImageView by bindView(R.id.btn_next)
    val prev: ImageView by bindView(R.id.btn_prev)
    val play: ImageView by bindView(R.id.btn_play)
    val seekBar: SeekBar by bindView(R.id.seek_bar)

    /**
     * Created in init before inflation; it spins the cover 0 to 359 degrees every 5000 ms with
     * linear timing and repeats Int.MAX_VALUE times, so it runs until cleared.
     */
    lateinit var rotateAnimation: RotateAnimation

    var isAnimationRunning: Boolean = false

    var currentCoverUrl: String? = null

    val pv = "mini.player"

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // The pivot is 23dp on both axes in pixels, the center of the 46dp cover loaded below.
        rotateAnimation = RotateAnimation(0f, 359f, ScreenUtils.dp2px(23).toFloat(), ScreenUtils.dp2px(23).toFloat())
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 5000
        rotateAnimation.repeatCount = Int.MAX_VALUE
        // bindView looks views up only on first access, so inflation must come before any listener
        // below touches a bound view.
        LayoutInflater.from(context).inflate(R.layout.view_mini_player, this)
        next.setOnClickListener {
            PlayerHelper.next()
            TrackUtil.trackEvent(pv, "next.click")
        }
        prev.setOnClickListener {
            PlayerHelper.prev()
            TrackUtil.trackEvent(pv, "prev.click")
        }
        play.setOnClickListener {
            // Branches on the live player state rather than a local flag, so the rotation follows
            // the actual playback.
            if (PlayerHelper.isPlaying()) {
                PlayerHelper.pause()
                stopAnimation()
                TrackUtil.trackEvent(pv, "pause.click")
            } else {
                PlayerHelper.resume()
                startAnimation()
                TrackUtil.trackEvent(pv, "play.click")
            }
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Seeking happens only when the finger lifts, so a drag sends one seek instead of one
            // per progress change.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                PlayerHelper.seekTo(this@MiniPlayer.seekBar.progress)
            }

        })
        App.getPlayerService()?.let { service ->
            service.mCurrentAudio?.let { audio ->
                if(!service.isPlaying) {
                    // The paused player's position, or the restored seekTo while no player has
                    // prepared. Example: a duration of 200 and a position of 50000 give
                    // currentSongTime 50 and progress 25. A duration of 0 makes the double
                    // division infinite or NaN, which toInt turns into Int.MAX_VALUE or 0.
                    val songTime = audio.duration.toInt()
                    val currentSongTime = (if (service.mMediaPlayer == null || service.isPrepareing) service.seekTo else service.mMediaPlayer!!.currentPosition) / 1000
                    val process = (currentSongTime * 1.0 / songTime * 100).toInt()
                    seekBar.progress = process
                    // Minutes and seconds, two digits each: 125 becomes "02:05".
                    val total = "%02d:%02d".format(songTime / 60, songTime % 60)
                    val now = "%02d:%02d".format(currentSongTime / 60, currentSongTime % 60)
                    duration.setText("$now/$total")
                    title.text = audio.name
                    val url = service.getCover()
                    ImageDisplayer.displayImage(url, ScreenUtils.dp2px(46), ScreenUtils.dp2px(46), cover)
                    currentCoverUrl = url
                    // Shows the play icon because this branch only runs while paused.
                    play.setImageResource(R.drawable.btn_play)
                }
            }
        }
    }

    fun startAnimation() {
        // Without this guard, a second call would restart the spin from 0 degrees.
        if (!isAnimationRunning) {
            cover.startAnimation(rotateAnimation)
            isAnimationRunning = true
        }
    }

    fun stopAnimation() {
        cover.clearAnimation()
        isAnimationRunning = false
    }

    fun renderCover() {
        App.getPlayerService()?.let {
            val url = it.getCover()
            // Null URLs and URLs that are already shown are skipped, so the cover is not reloaded
            // on every call.
            if (url != null && url != currentCoverUrl) {
                ImageDisplayer.displayImage(url, ScreenUtils.dp2px(46), ScreenUtils.dp2px(46), cover)
                currentCoverUrl = url
            }
        }
    }

}
