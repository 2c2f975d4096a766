package com.prirerex.easycheck.utils

import android.content.Context

object DensityUtil {

    /**
     * Converts dp to whole pixels for the screen density, rounding to the nearest pixel.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds: 5 dp at density 1.5 is 7.5 px, giving 8.
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
