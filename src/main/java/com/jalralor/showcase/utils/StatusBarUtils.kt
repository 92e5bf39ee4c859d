package com.jalralor.showcase.utils

import android.app.Activity
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Paints the status bar in the colour, with icons that stay visible on it.
 */
fun setTransparentStatusBar(activity: Activity, color: Int) {
    val window = activity.window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !isColorDark(color)
}
