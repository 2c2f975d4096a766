package com.prirerex.easycheck.bean

/**
 * A field missing from the reply keeps its default of 0.
 */
class TypeEntity {
    /**
     * type : 2 means the account has no phone yet and must be bound first
     * id : the user id
     */

    var type: Int = 0
    var id: Int = 0
}
