package com.prirerex.easycheck.utils

import android.content.Context
import android.util.AttributeSet

/**
 * The A-Z strip of the car brand list. Its listener is the Java interface of SimpleSideBar, so a
 * Kotlin lambda can be passed to setOnLetterTouchedChangeListener.
 */
class CarSideBar(context: Context, attrs: AttributeSet?) : SimpleSideBar(context, attrs) {
    /**
     * For creating the strip in code; inflation from a layout uses the two-argument constructor.
     */
    constructor(context: Context) : this(context, null)
}
