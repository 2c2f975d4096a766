/*
 * Immutable carrier for one firstOpenApp flag, fixed when constructed.
 */
package com.prirerex.easycheck.bean

class LocationEvent(val firstOpenApp: Boolean)
