package com.jalralor.showcase.utils

import android.app.Activity
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import com.jalralor.showcase.persistent.Theme

/**
 * A detail screen's action bar: the up arrow shown, tinted to stay visible on the toolbar colour.
 */
fun setToolBarForDetail(actionBar: ActionBar?, activity: Activity, color: Int) {
    if (actionBar == null) return
    actionBar.setDisplayHomeAsUpEnabled(true)
    val arrow = AppCompatResources.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material) ?: return
    val tinted = DrawableCompat.wrap(arrow).mutate()
    DrawableCompat.setTint(tinted, readableColorOn(color))
    actionBar.setHomeAsUpIndicator(tinted)
}

/**
 * The theme's top colour behind the toolbar, with a title that reads on it.
 */
fun setToolBarBackground(toolbar: Toolbar, theme: Theme) {
    val color = theme.themeColorTop
    toolbar.setBackgroundColor(color)
    toolbar.setTitleTextColor(readableColorOn(color))
}
