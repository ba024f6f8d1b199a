/*
 * Renders one row of an audio list: title, mm:ss duration, a try button and a playing animation,
 * all bound from view_audio_item. render takes the whole list, this row's index and the album's
 * free count. In try-button mode, rows at or past the free count are locked. Tapping a locked row
 * shows a purchase toast and posts PlayVipAudioEvent on the default EventBus instead of playing.
 * Tapping an unlocked row passes a playlist to PlayerHelper.play, and in try mode that playlist
 * holds only the free audios.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.synenex.dudustory.App
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.event.PlayVipAudioEvent
import com.synenex.dudustory.utils.PlayerHelper
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.TrackUtil
import kotterknife.bindView
import org.greenrobot.eventbus.EventBus

class AudioItemView : RelativeLayout {
    val anim: ImageView by bindView(R.id.anim)
    val text: TextView by bindView(R.id.text)
    val duration: TextView by bindView(R.id.duration)
    val btnTry: TextView by bindView(R.id.btn_try)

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
        LayoutInflater.from(context).inflate(R.layout.view_audio_item, this)
    }

    fun render(audios: List<Audio>, index: Int, isSelect: Boolean, isShowTryButton: Boolean, cover: String?, free_audio_count: Int, album: Album?) {
        // Clamp the free count into 0..audios.size
        val fixFreeAudioCount = if (free_audio_count < 0) {
            0
        } else if (free_audio_count > audios.size) {
            audios.size
        } else {
            free_audio_count
        }

        // index must lie within audios, or this lookup throws.
        val audio = audios[index]
        text.text = audio.name

        // The duration is split into whole minutes and leftover seconds: 125 gives 2 and 5, shown
        // as "02:05". Minutes are not capped, so 3600 shows "60:00".
        val minute: Int = (audio.duration / 60).toInt()
        val second: Int = (audio.duration % 60).toInt()

        val minutes: String = if (minute < 10) {
            "0" + minute
        } else {
            minute.toString()
        }

        val seconds: String = if (second < 10) {
            "0" + second
        } else {
            second.toString()
        }

        duration.text = "$minutes:$seconds"

        setOnClickListener {
            TrackUtil.trackEvent("detail", "audio.click")

            // Example: with a free count of 3, indexes 0 to 2 play and index 3 onward is locked. A
            // negative count clamps to 0 and locks every row in try mode.
            if (isShowTryButton && index >= fixFreeAudioCount) {
                val toast = Toast.makeText(App.getApplication(), "请购买后收听", Toast.LENGTH_LONG)
                toast.setGravity(Gravity.TOP, 0, ScreenUtils.dp2px(300))
                toast.show()

                EventBus.getDefault().post(PlayVipAudioEvent())
                TrackUtil.trackEvent("detail", "audio.vip.click")
            } else {
                val list: MutableList<Audio> = ArrayList()

                if (isShowTryButton) {
                    // After the clamp the count never exceeds audios.size, so this takes the first
                    // fixFreeAudioCount audios. Here index is below that count, so it still points
                    // at the tapped audio in the shorter list.
                    list.addAll(audios.subList(0, if (audios.size >= fixFreeAudioCount) fixFreeAudioCount else 1))
                } else {
                    list.addAll(audios)
                }

                PlayerHelper.play(list, index, cover, album)
            }

        }

        // In try mode the button marks only the playable free rows. Locked rows and all rows
        // outside try mode hide it but keep its space.
        btnTry.visibility = if (isShowTryButton && index < fixFreeAudioCount) View.VISIBLE else View.INVISIBLE

        if (isSelect) {
            anim.visibility = View.VISIBLE
            // The cast needs the anim drawable to be an AnimationDrawable. Starting or stopping it
            // on every render keeps a reused row in step with isSelect.
            val animation = anim.drawable as AnimationDrawable
            animation.start()
            btnTry.setBackgroundResource(R.drawable.bg_blue_round_arc)
            btnTry.setTextColor(resources.getColor(R.color.white))
        } else {
            anim.visibility = View.GONE
            val animation = anim.drawable as AnimationDrawable
            animation.stop()
            btnTry.setBackgroundResource(R.drawable.bg_blue_round_arc_border)
            btnTry.setTextColor(resources.getColor(R.color.deep_blue))
        }
    }
}
