/*
 * Holds one cleaning record: its date text, a time value and a count, all mutable.
 */
package com.valvotra

class CleanRecordObject {
    var cleanDate: String;
    var cleanTime: Int;
    var cleanCount: Int;

    constructor(cleanDate: String, cleanTime: Int, cleanCount: Int) {
        this.cleanDate = cleanDate;
        this.cleanTime = cleanTime;
        this.cleanCount = cleanCount;
    }
}
