/*
 * Turns banner, category, audio and album lists into one scrolling home feed. Optional single-row
 * sections (banners, categories, today's audios, then an album title) appear only when their list
 * is non-empty, followed by album rows holding two albums each and a fixed spacer footer.
 * getItemCount and getItemViewType work out the same section layout from the four list sizes, and
 * onBindViewHolder repeats that arithmetic to map a position to an album pair. Each setter
 * replaces a list and triggers a full rebind, so section presence and row count are recomputed
 * every time.
 */
package com.synenex.dudustory.ui.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.synenex.dudustory.data.Album
import com.synenex.dudustory.data.Audio
import com.synenex.dudustory.data.Banner
import com.synenex.dudustory.data.Category
import com.synenex.dudustory.utils.ScreenUtils
import com.synenex.dudustory.views.AlbumRow
import com.synenex.dudustory.views.AlbumTitleView
import com.synenex.dudustory.views.BannerView
import com.synenex.dudustory.views.CategoryGridView
import com.synenex.dudustory.views.HorizonScrollRecommedView

class MainAdapter(context: Context) : RecyclerView.Adapter<MainAdapter.ViewHolder>() {

    /**
     * Distinct ints used as view types; the album title and footer types are never given data in
     * onBindViewHolder.
     */
    companion object {
        private var TYPE_BANNER = 1
        private var TYPE_CATEGORY = 2
        private var TYPE_RECOMMEND_TODAY = 3
        private var TYPE_ALBUM_HEADER = 4
        private var TYPE_ALBUM = 5
        private var TYPE_FOOTER = 6
    }

    var banners: ArrayList<Banner> = ArrayList()
    var categories: ArrayList<Category> = ArrayList()
    var audios: ArrayList<Audio> = ArrayList()
    var albums: ArrayList<Album> = ArrayList()

    /**
     * One instance each per adapter, handed to every view holder created for its type, so these
     * sections are each backed by that same view object.
     */
    var bannerView: BannerView = BannerView(context)
    var recommendGridView: CategoryGridView = CategoryGridView(context)
    var horizonScrollRecommedView: HorizonScrollRecommedView = HorizonScrollRecommedView(context)
    var albumTitleView: AlbumTitleView = AlbumTitleView(context)
    var footer: View = View(context)

    init {
        // Full-width spacer 16dp tall; it is never bound, so it stays blank.
        footer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(16))
    }

    /**
     * Every setter clears and refills its list, then rebinds all rows, because a list becoming
     * empty or non-empty adds or removes a whole row.
     */
    fun setBanners(datas: List<Banner>) {
        banners.clear()
        this.banners.addAll(datas)
        notifyDataSetChanged()
    }

    fun setCategories(datas: List<Category>) {
        categories.clear()
        this.categories.addAll(datas)
        notifyDataSetChanged()
    }

    fun setAudios(datas: List<Audio>) {
        audios.clear()
        this.audios.addAll(datas)
        notifyDataSetChanged()
    }

    fun setAlbums(datas: List<Album>) {
        this.albums.clear()
        this.albums.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so repeated calls with the same albums produce duplicates.
     */
    fun addAlbums(datas: List<Album>) {
        this.albums.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Counts albums, not album rows.
     */
    fun getRecommendAlbumCounts() = albums.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val holder = when (viewType) {
            TYPE_BANNER -> ViewHolder(bannerView)
            TYPE_CATEGORY -> ViewHolder(recommendGridView)
            TYPE_RECOMMEND_TODAY -> ViewHolder(horizonScrollRecommedView)
            TYPE_ALBUM_HEADER -> ViewHolder(albumTitleView)
            // Album rows are the only type given a new view per holder.
            TYPE_ALBUM -> ViewHolder(AlbumRow(parent.context))
            TYPE_FOOTER -> ViewHolder(footer)
            else -> throw IllegalArgumentException("wrong viewType:$viewType")
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            TYPE_BANNER -> (holder.itemView as BannerView).render(this@MainAdapter.banners)
            TYPE_CATEGORY -> (holder.itemView as CategoryGridView).render(this@MainAdapter.categories)
            TYPE_RECOMMEND_TODAY -> (holder.itemView as HorizonScrollRecommedView).render(this@MainAdapter.audios)
            TYPE_ALBUM -> {
                val row = holder.itemView as AlbumRow
                // Subtracts the same optional section rows that getItemViewType skips. Example:
                // banners 3, categories 0, audios 5, albums 5; position 3 gives 3 - 1 - 0 - 1 - 1
                // = 0, so albums 0 and 1; position 5 gives 2, so albums 4 and 5.
                val bannerRowCount = if (this.banners.size == 0) 0 else 1
                val categoryRowCount = if (this.categories.size == 0) 0 else 1
                // Row index among the album rows, skipping the header rows and the album title
                val fixedPosition = position - bannerRowCount - categoryRowCount - (if (this.audios.size == 0) 0 else 1) - 1
                row.render(getAlbumAtPosition(fixedPosition * 2),
                        getAlbumAtPosition(fixedPosition * 2 + 1),
                        "main")
            }
        }
    }

    /**
     * Returns null past the end, so a final row with an odd album count gets null for its second
     * slot (index 5 of 5 albums above).
     */
    fun getAlbumAtPosition(position: Int): Album? {
        if (position < albums.size) {
            return albums[position]
        } else {
            return null
        }
    }

    override fun getItemCount(): Int {
        val bannerRowCount = if (this.banners.size == 0) 0 else 1
        val categoryRowCount = if (this.categories.size == 0) 0 else 1
        val audioRowCount = if (this.audios.size == 0) 0 else 1
        // Album title plus one row per two albums
        var albumRowCount = 0
        if ((this.albums.size > 0)) {
            // Ceiling of half the album count plus the title row; 5 albums gives 1 + 2 + 1 = 4.
            albumRowCount = 1 + (this.albums.size / 2) + if (this.albums.size % 2 == 0) 0 else 1
        }
        // The trailing 1 is the footer, counted even when every list is empty, giving a single
        // footer row.
        return bannerRowCount + categoryRowCount + audioRowCount + albumRowCount + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Footer
        if (position == itemCount - 1) {
            return TYPE_FOOTER
        }

        // Each present section takes position 0 in turn and shifts the rest down by one; with
        // banners and audios only, positions 0, 1, 2 become banner, today's audios, album title.
        var pos: Int = position
        if (banners.size > 0) {
            if (pos == 0) {
                return TYPE_BANNER
            } else {
                pos -= 1
            }
        }

        if (categories.size > 0) {
            if (pos == 0) {
                return TYPE_CATEGORY
            } else {
                pos -= 1
            }
        }

        if (audios.size > 0) {
            if (pos == 0) {
                return TYPE_RECOMMEND_TODAY
            } else {
                pos -= 1
            }
        }

        if (albums.size > 0) {
            if (pos == 0) {
                return TYPE_ALBUM_HEADER
            } else {
                pos -= 1
            }
        }
        // Anything left after the title is an album row.
        return TYPE_ALBUM
    }
}
