/*
 * Shows the static help layout and closes itself when the back view is tapped, returning to
 * whatever screen launched it.
 */
package com.synenex.dudustory.ui

import android.os.Bundle
import android.view.View
import com.synenex.dudustory.R
import kotterknife.bindView

class HelpActivity : BaseActivity() {
    val back : View by bindView(R.id.back)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        back.setOnClickListener {
            finish()
        }
    }
}
