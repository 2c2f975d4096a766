/*
 * Uses reflection to clear the InputMethodManager's private view fields while they hold a view
 * belonging to the given context. This stops the system service from keeping that context alive
 * through those views. The fields are checked in a fixed order, and the loop stops early at the
 * first view belonging to a different context.
 */
package com.prirerex.easycheck.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.reflect.Field

public object CleanLeakUtils {

    public fun fixInputMethodManagerLeak(destContext: Context?) {
        // With a null context there is nothing to compare against, so it returns at once.
        if (destContext == null) {
            return
        }

        val inputMethodManager =
            destContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val arr: Array<String>
        arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")

        var f: Field? = null
        var objGet: Any? = null
        // Fields are read in the order listed, so a foreign view in an earlier field leaves the
        // later fields untouched.
        for (param in arr) {
            try {
                f = inputMethodManager.javaClass.getDeclaredField(param)
                if (!f.isAccessible) {
                    f.isAccessible = true
                }

                objGet = f.get(inputMethodManager)
                // A null value or a value that is not a View is skipped, and the next field is
                // checked.
                if (objGet != null && objGet is View) {
                    if (objGet.context === destContext) {
                        f.set(inputMethodManager, null)
                    } else {
                        // A view from another context ends the whole loop, not just this field.
                        break
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }
    }

}
