/*
 * A RelativeLayout that holds only the view_album_title layout, inflated into itself when the view
 * is built from code.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.synenex.dudustory.R

class AlbumTitleView : RelativeLayout {

    constructor(context: Context?) : super(context) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_album_title, this)
    }
}
