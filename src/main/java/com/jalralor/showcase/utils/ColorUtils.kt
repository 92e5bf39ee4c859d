package com.jalralor.showcase.utils

import android.graphics.Color

/**
 * Whether white reads better than black on this colour (its perceived brightness is under half).
 */
fun isColorDark(color: Int): Boolean {
    val brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
    return brightness < 0.5
}

/**
 * White on a dark colour, black on a light one.
 */
fun readableColorOn(color: Int): Int = if (isColorDark(color)) Color.WHITE else Color.BLACK
