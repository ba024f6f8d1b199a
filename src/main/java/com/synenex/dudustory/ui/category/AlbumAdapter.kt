/*
 * Turns a flat list of albums into a RecyclerView list where each row shows two albums and a
 * fixed-height spacer row closes the list. Callers either replace or append albums, and both
 * refresh the whole list. The item count and view types are worked out from the album count.
 * Binding maps each row index to two album indexes.
 */
package com.synenex.dudustory.ui.category

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.synenex.dudustory.data.Album
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.views.AlbumRow

/**
 * pv is passed unchanged to every AlbumRow.render call, and context is used only to build the
 * footer view.
 */
class AlbumAdapter(var pv: String, context: Context) : RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {

    var albums = ArrayList<Album>()

    fun setAlbums(datas: List<Album>) = run {
        albums.clear()
        albums.addAll(datas)
        notifyDataSetChanged()
    }

    fun addAlbums(datas: List<Album>) = run {
        albums.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * A single footer view, a 16dp spacer, is created here and handed to every footer ViewHolder.
     */
    var footer: View = View(context)

    init {
        footer.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(16))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE_ALBUM) {
            ViewHolder(AlbumRow(parent.context))
        } else if (viewType == TYPE_FOOTER) {
            ViewHolder(footer)
        } else {
            throw IllegalArgumentException("wrong viewType:$viewType")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ALBUM) {
            val itemView = holder.itemView as AlbumRow
            // each row shows two albums side by side
            itemView.render(getAlbumAtPosition(position * 2), getAlbumAtPosition(position * 2 + 1), pv)
        }
    }

    /**
     * Returns null for an index past the end, so with an odd album count the last row gets null in
     * its second slot: with 5 albums, row 2 asks for indexes 4 and 5, and 5 is null.
     */
    fun getAlbumAtPosition(position: Int): Album? {
        return if (position < albums.size) {
            albums[position]
        } else {
            null
        }
    }

    /**
     * With 5 albums this is 2 + 1 + 1 = 4 items with the footer at position 3, and an empty list
     * still yields 1, the footer alone.
     */
    override fun getItemCount(): Int {
        // album rows plus one footer row
        return albums.size / 2 + (if (albums.size % 2 == 0) 0 else 1) + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) TYPE_FOOTER else TYPE_ALBUM
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private var TYPE_ALBUM = 5
        private var TYPE_FOOTER = 6
    }
}
