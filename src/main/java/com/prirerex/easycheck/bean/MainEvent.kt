/*
 * Carries one read-only firstOpenApp Boolean, set by its constructor.
 */
package com.prirerex.easycheck.bean

class MainEvent(val firstOpenApp: Boolean)
