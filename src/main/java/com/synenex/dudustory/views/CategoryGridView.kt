/*
 * Lays out four category tiles and fills them from the front of a category list.
 */
package com.synenex.dudustory.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.synenex.dudustory.R
import com.synenex.dudustory.data.Category
import kotterknife.bindViews

class CategoryGridView : RelativeLayout {
  val items: List<CategoryItemView> by bindViews(R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3)

  constructor(context: Context) : super(context) {
    init()
  }

  fun init() {
    LayoutInflater.from(context).inflate(R.layout.view_category_grid, this)
  }

  /**
   * Extra categories are ignored, and when fewer than four are given, the tiles beyond them are
   * not touched and keep what they showed before.
   */
  fun render(categories : List<Category>) {
    for (i in 0..items.size - 1) {
      if (categories.size > i) {
        items.get(i).render(categories.get(i), "main")
      }
    }
  }
}
