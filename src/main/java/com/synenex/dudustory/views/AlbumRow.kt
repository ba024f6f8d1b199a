/*
 * Lays out a row of up to three album cells inflated from view_album_row, with two narrow dividers
 * and one wide divider. Callers pick a two-album or a three-album layout by choosing a render
 * overload. Each overload sets the divider visibility itself, so a reused row can switch between
 * layouts. A null album leaves its cell INVISIBLE rather than GONE, so the other cells keep their
 * columns.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Album
import kotterknife.bindView
import kotterknife.bindViews

class AlbumRow : RelativeLayout {
    val albums: List<AlbumView> by bindViews(R.id.album_0, R.id.album_1, R.id.album_2)
    val dividers: List<View> by bindViews(R.id.divider_0, R.id.divider_1)
    val dividerWide: View by bindView(R.id.divider_wide)

    constructor(context: Context?) : super(context) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_album_row, this)
    }

    /**
     * In the two-album layout the third cell is GONE and only the wide divider shows, whatever an
     * earlier render set.
     */
    fun render(left: Album?, right: Album?, pv: String) {
        albums[2].visibility = View.GONE
        dividers[0].visibility = View.GONE
        dividers[1].visibility = View.GONE
        dividerWide.visibility = View.VISIBLE

        if (left != null) {
            albums[0].visibility = View.VISIBLE
            albums[0].render(left, pv)
        } else {
            // INVISIBLE keeps the empty slot's space, so the right album stays in its own column.
            albums[0].visibility = View.INVISIBLE
        }

        if (right != null) {
            albums[1].visibility = View.VISIBLE
            albums[1].render(right, pv)
        } else {
            albums[1].visibility = View.INVISIBLE
        }
    }

    /**
     * This is the three-album layout. pv is passed on to each AlbumView, which uses it to choose
     * its click tracking.
     */
    fun render(left: Album?, middle: Album?, right: Album?, pv: String) {
        // The wide divider is hidden and the narrow dividers shown, whatever an earlier render set.
        dividerWide.visibility = View.GONE
        dividers[0].visibility = View.VISIBLE
        dividers[1].visibility = View.VISIBLE

        if (left != null) {
            albums[0].visibility = View.VISIBLE
            albums[0].render(left, pv)
        } else {
            albums[0].visibility = View.INVISIBLE
        }

        if (middle != null) {
            albums[1].visibility = View.VISIBLE
            albums[1].render(middle, pv)
        } else {
            albums[1].visibility = View.INVISIBLE
        }

        if (right != null) {
            albums[2].visibility = View.VISIBLE
            albums[2].render(right, pv)
        } else {
            albums[2].visibility = View.INVISIBLE
        }
    }

}
