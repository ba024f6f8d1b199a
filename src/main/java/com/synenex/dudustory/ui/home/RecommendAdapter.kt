/*
 * Shows a list of audios as item views followed by one small spacer, and handles each click by
 * tracking it, opening the detail screen, starting a stay-duration record and animating the tapped
 * view. It also keeps the now-playing animation in sync: setCurrentAudio remembers the playing
 * audio and scans the attached children of the given RecyclerView, animating only the view whose
 * audio matches.
 */
package com.synenex.dudustory.ui.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.synenex.dudustory.App
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.data.StayDuration
import com.synenex.dudustory.ui.detail.DetailActivity
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.utils.TrackUtil
import com.synenex.dudustory.views.RecommendItemView

class RecommendAdapter(parent: RecyclerView) : RecyclerView.Adapter<RecommendAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        var TYPE_ITEM = 1
            private set
        var TYPE_FOOTER = 2
            private set
    }

    private var audios: ArrayList<Audio> = ArrayList()
    /**
     * The animation methods walk this view's currently attached children, so only on-screen items
     * are updated.
     */
    var recyclerView: RecyclerView = parent

    /**
     * Last audio seen while playing; reset to null on pause.
     */
    var audio: Audio? = null

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (getItemViewType(position) == TYPE_ITEM) {
            (holder?.itemView as RecommendItemView).apply {
                // The listener reads the list at the bound position when clicked; setDatas rebinds
                // all items, so positions follow the current list.
                render(this@RecommendAdapter.audios[position])
                setOnClickListener {
                    TrackUtil.trackEvent("main", "recommend.audio.click", this@RecommendAdapter.audios[position].name)
                    DetailActivity.start(context, this@RecommendAdapter.audios[position], true)
                    // The stay duration is keyed by the audio id as a string.
                    App.getPlayerService().startNewStayDuration(StayDuration.TYPE_RECOMMEND_AUDIO, this@RecommendAdapter.audios[position].id.toString())
                    this.startAnimation()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendAdapter.ViewHolder {
        val holder: ViewHolder
        if (viewType == TYPE_ITEM) {
            holder = ViewHolder(RecommendItemView(parent.context))
        } else if (viewType == TYPE_FOOTER) {
            val footer = View(parent.context)
            // 16dp wide and 1px tall.
            val params = RecyclerView.LayoutParams(ScreenUtils.dp2px(16), 1)
            footer.layoutParams = params
            holder = ViewHolder(footer)
        } else {
            throw IllegalArgumentException("wrong type")
        }
        return holder
    }

    /**
     * The footer exists only alongside items: 4 audios give 5 positions with the footer at 4, and
     * an empty list gives 0.
     */
    override fun getItemCount(): Int = if (audios.size== 0) 0 else audios.size+ 1

    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) return TYPE_FOOTER
        return TYPE_ITEM
    }

    fun setDatas(audios: List<Audio>) {
        this.audios.clear()
        this.audios.addAll(audios)
        notifyDataSetChanged()
    }

    fun cleanAllAnimation() {
        // Walks children from last to first; only RecommendItemView children pass the type check,
        // so the footer is ignored.
        recyclerView.run {
            var count = childCount
            while (count >= 0) {
                count--
                val itemView = getChildAt(count)
                if (itemView is RecommendItemView) {
                    itemView.stopAnimation()
                }
            }
        }
    }

    /**
     * Only the child whose bound audio equals the given one animates; all other item views stop.
     */
    fun resetAnimation(audio: Audio) {
        recyclerView.run {
            var count = childCount
            while (count >= 0) {
                count--
                val itemView = getChildAt(count)
                if (itemView is RecommendItemView) {
                    if (audio == itemView.audio) {
                        itemView.startAnimation()
                    } else {
                        itemView.stopAnimation()
                    }
                }
            }
        }
    }

    /**
     * When paused all animations stop and the current audio is forgotten, so resuming starts its
     * animation again. While playing, the animation only moves if a different non-null audio is
     * given; repeating the same audio does nothing.
     */
    fun setCurrentAudio(audio: Audio?, isPlaying: Boolean) {
        if (!isPlaying) {
            this.audio = null
            cleanAllAnimation()
        } else {
            if (audio != null && audio != this.audio) {
                this.audio = audio
                resetAnimation(audio)
            }
        }
    }

}
