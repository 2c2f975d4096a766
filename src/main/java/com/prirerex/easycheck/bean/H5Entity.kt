/*
 * Holds one nullable about_us string, null until assigned.
 */
package com.prirerex.easycheck.bean

class H5Entity {
    /**
     * about_us 产品介绍
     */

    var about_us: String? = null
}
