/*
 * Gives a pager exactly two pages: page 0 is the description fragment and page 1 is the audio
 * fragment, each with its own tab title. Each fragment is created once with the adapter, and
 * getItem returns that same instance every time. Any position other than 0 or 1 throws.
 */
package com.synenex.dudustory.ui.detail

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class DetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    val descriptionFragment = DescriptionFragment()
    val audioFragment = AudioFragment()

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return descriptionFragment
            1 -> return audioFragment
            else -> throw IllegalArgumentException("wrong position")
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "简介"
            1 -> "试听"
            else -> throw IllegalArgumentException("wrong position")
        }
    }
}
