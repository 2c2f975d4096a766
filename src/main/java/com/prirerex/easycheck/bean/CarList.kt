/*
 * Holds a msg string and a list of entries whose num is text.
 */
package com.prirerex.easycheck.bean

class CarList {

    /**
     * num : 30
     */

    var msg: String? = null
    var list: List<DataBean>? = null

    class DataBean {
        var num: String? = null
    }
}
