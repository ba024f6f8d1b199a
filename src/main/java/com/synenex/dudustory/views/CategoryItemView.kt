/*
 * Shows a single category as an icon with a name, inflated the same way by every constructor, and
 * opens that category when tapped.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Category
import com.synenex.dudustory.ui.category.CategoryActivity
import com.synenex.dudustory.utils.ImageDisplayer
import com.synenex.dudustory.utils.TrackUtil
import kotterknife.bindView

class CategoryItemView : RelativeLayout {
  val image : SimpleDraweeView by bindView(R.id.image)
  val text : TextView by bindView(R.id.text)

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
    LayoutInflater.from(context).inflate(R.layout.view_category_item, this)
  }

  /**
   * Each call replaces the click listener, so a tap always opens the category from the latest
   * render. The tap opens CategoryActivity with the id and name and then logs a click event tagged
   * with pv.
   */
  fun render(category : Category, pv : String) {
    text.text = category.name
    ImageDisplayer.displayImage(category.icon_url, image)
    this.setOnClickListener(View.OnClickListener() {
      CategoryActivity.start(context, category.id, category.name)
      TrackUtil.trackEvent(pv, "category.click", category.name)
    })
  }
}
