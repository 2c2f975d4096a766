/*
 * Holds ints key and is_look, starting at 0, and url.
 */
package com.prirerex.easycheck.bean

class KeyEntity {
    /**
     * key : 0
     * is_look : 1
     */

    var key: Int = 0
    var is_look: Int = 0
    var url: String? = ""
}
