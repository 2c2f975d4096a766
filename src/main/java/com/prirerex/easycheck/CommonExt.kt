package com.prirerex.easycheck

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast
import com.prirerex.easycheck.utils.UserSession

// Each helper is called both as f(x, ...) and as x.f(...); the receiver forms get their own JVM
// names because both compile to the same signature.

/**
 * A new map of the parameters every user-scoped request carries: u_id, the logged-in user's id
 * ("" when logged out). Callers add their own fields to it.
 */
fun getCommonMap(context: Context): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    // The id is read when the map is built, so a map kept across a login or logout still carries
    // the id from that moment.
    map["u_id"] = UserSession.instance.getUId(context)
    return map
}

@JvmName("getCommonMapOf")
fun Context.getCommonMap(): HashMap<String, Any> = getCommonMap(this)

fun showToast(context: Context, msg: String?) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Shows nothing once the fragment is detached.
 */
fun showToast(fragment: Fragment, msg: String?) {
    fragment.context?.let { showToast(it, msg) }
}

@JvmName("showToastOn")
fun Context.showToast(msg: String?) = showToast(this, msg)

/**
 * Stretches a dialog to the screen width. The window exists only once the dialog is shown, so
 * this is called after show().
 */
fun windowSet(activity: Activity, dialog: Dialog) {
    // With no window yet nothing changes, so a call before show() has no effect.
    val window = dialog.window ?: return
    val params = window.attributes
    // Only the width changes; the height stays the dialog's own. For example, on a screen 1080
    // pixels wide the dialog becomes 1080 wide.
    params.width = activity.resources.displayMetrics.widthPixels
    // Assigning the params back is what applies them to a window that is already showing.
    window.attributes = params
}

@JvmName("windowSetOn")
fun Activity.windowSet(dialog: Dialog) = windowSet(this, dialog)

/**
 * A password is 6 to 20 letters and digits, with at least one of each.
 */
fun checkPassword(pw: String): Boolean = pw.matches(Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}$"))

/**
 * Same rule as above: "abc123" passes, while "abcdef" (no digit), "abc12" (five characters) and
 * "abc_123" (underscore) fail.
 */
@JvmName("checkPasswordOf")
fun String.checkPassword(): Boolean = checkPassword(this)

/**
 * Calls block with the new text after every change, clearing included.
 */
fun EditText.setTextChangeListener(block: (String) -> Unit) {
    // Each call adds one more watcher, and earlier watchers keep firing.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable reaches block as "".
            block(s?.toString() ?: "")
        }
    })
}
