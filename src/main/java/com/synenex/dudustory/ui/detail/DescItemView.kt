/*
 * Renders one Description entry as either a text paragraph or a full-width image, inside a layout
 * inflated from view_desc_item. The constructors only inflate the layout. render chooses what to
 * show from item.type and can be called again on a reused view, because each branch resets the
 * visibility of both views.
 */
package com.synenex.dudustory.ui.detail

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Description
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.ScreenUtils

import kotterknife.bindView

class DescItemView : RelativeLayout {

    /**
     * These are bound lazily by kotterknife, so they resolve only after init has inflated the
     * layout into this view.
     */
    val imageView by bindView<SimpleDraweeView>(R.id.desc_image)
    val textView by bindView<TextView>(R.id.desc_text)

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
        LayoutInflater.from(context).inflate(R.layout.view_desc_item, this)

    }

    /**
     * Type 1 shows normal left-aligned text, type 3 shows bold centred text and type 2 shows a
     * scaled image; any other type leaves the view as it was.
     */
    fun render(item: Description) {
        if (item.type == 1) {
            textView.visibility = VISIBLE
            imageView.visibility = GONE
            textView.text = item.text
            textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            textView.gravity = Gravity.LEFT
        } else if (item.type == 3) {
            textView.visibility = VISIBLE
            imageView.visibility = GONE
            textView.text = item.text
            textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textView.gravity = Gravity.CENTER_HORIZONTAL
        } else if (item.type == 2) {
            textView.visibility = GONE
            imageView.visibility = VISIBLE
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            var screenWidth = ScreenUtils.getScreenWidth()
            imageView.layoutParams.width = screenWidth - ScreenUtils.dp2px(32)
            // The height keeps the image's aspect ratio: with a 1080px screen and dp2px(32)
            // returning 96, the width is 984, so an 800x400 image gets a height of 492.
            imageView.layoutParams.height = (1.0f * imageView.layoutParams.width / item.image_width * item.image_height).toInt()
            ImageDisplayer.displayImage(item.image_url, imageView.layoutParams.width, imageView.layoutParams.height, imageView)
        }
    }

}
