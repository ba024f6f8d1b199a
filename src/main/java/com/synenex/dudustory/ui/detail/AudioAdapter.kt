/*
 * Feeds a RecyclerView with Audio rows, each drawn by an AudioItemView that gets the whole list,
 * its position, whether it is the current track, the try-button flag and album details. setDatas
 * replaces the list and addDatas appends a page, and both redraw everything. setCurrentAudio moves
 * the highlight by looking up the track's position.
 */
package com.synenex.dudustory.ui.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.views.AudioItemView

class AudioAdapter() : RecyclerView.Adapter<AudioAdapter.ViewHolder>() {

    public var isShowTryButton = false

    public var album: Album? = null

    /**
     * -1 means no row is highlighted; setCurrentAudio also stores -1 when the track isn't in the
     * list, because indexOf returns -1.
     */
    public var currentIndex = -1

    public var audios = ArrayList<Audio>()

    fun setDatas(datas: List<Audio>){
        audios.clear()
        audios.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Appends the next page as is; duplicates are not filtered.
     */
    fun addDatas(datas: List<Audio>){
        audios.addAll(datas)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return audios.size
    }

    /**
     * Without an album, the thumbnail is null and the free count falls back to 0 for every row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as AudioItemView).render(
                audios,
                position,
                position == currentIndex,
                isShowTryButton,
                album?.thumbnail_url,
                album?.free_audio_count?:0, album)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = AudioItemView(parent.context)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    fun setCurrentAudio(audio: Audio) {
        var index = audios.indexOf(audio)
        /**
         * A full redraw is used so that both the old and the new highlighted rows are re-rendered.
         */
        if (index != currentIndex) {
            currentIndex = index
            notifyDataSetChanged()
        }
    }
}
