/*
 * Holds one record of a user identifier, two device identifiers, an update time and four on/off
 * times; every field starts as null.
 */
package com.valvotra.etc

class RecordDataObject  {
    var USER_ID: String? = null
    var VALVOTRA_UDID_C: String? = null
    var VALVOTRA_UDID_S: String? = null
    var UPDATE_TIME: Number? = null
    var C_UV_ON_TIME: Number? = null
    var C_UV_OFF_TIME: Number? = null
    var C_CLEAN_ON_TIME: Number? = null
    var C_CLEAN_OFF_TIME: Number? = null
}
