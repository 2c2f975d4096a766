/*
 * Carries a single optional phone value, which stays null until it is set.
 */
package com.prirerex.easycheck.bean

class ServiceEntity {

    var phone: String? = null
}
