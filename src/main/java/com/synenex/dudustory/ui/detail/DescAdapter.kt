/*
 * Lists Description items in their natural sort order, followed by a blank 48dp footer as the last
 * row. getItemViewType treats the final position as the footer, so the count is always one more
 * than the number of descriptions. With no descriptions, the footer is the only row. The footer
 * view is created once in the constructor and wrapped by footer holders.
 */
package com.synenex.dudustory.ui.detail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.synenex.dudustory.data.Description
import com.synenex.dudustory.utils.ScreenUtils

class DescAdapter(context: Context) : RecyclerView.Adapter<DescAdapter.ViewHolder>() {

    public var descs = ArrayList<Description>()

    /**
     * A single blank spacer; every footer holder wraps this same instance.
     */
    public var footer: View = View(context)


    init {
        footer.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(48))
    }

    companion object {
        val TYPE_ITEM = 1
        val TYPE_FOOTER = 2
    }

    fun setDatas(datas: List<Description>){
        descs.clear()
        descs.addAll(datas)
        // Sorting uses Description's natural ordering, so Description must be Comparable.
        descs.sort()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra slot is the footer; an empty list still yields a count of 1.
        return descs.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Footer rows have nothing to bind.
        if(getItemViewType(position) == TYPE_ITEM){
            (holder.itemView as DescItemView).render(descs[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE_ITEM) {
            var itemView = DescItemView(parent.context)
            ViewHolder(itemView)
        }else if(viewType == TYPE_FOOTER){
            ViewHolder(footer)
        }else{
            // Only the two types returned by getItemViewType reach here.
            throw IllegalArgumentException("wrong type")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: 3 descriptions give itemCount 4, with positions 0–2 as items and position 3 as
        // the footer.
        return if(position == itemCount-1) TYPE_FOOTER else TYPE_ITEM

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
