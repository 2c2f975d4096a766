/*
 * Plain holder of one record's fields, all nullable strings defaulting to null.
 */
package com.prirerex.easycheck.bean

class CarListEntity {
    var id: String? = null
    var portrait: String? = null
    var nickname: String? = null
    var phone: String? = null
    var member_time: String? = null
    var wallet: String? = null
}
