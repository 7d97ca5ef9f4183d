/*
 * Orders items by displayName, casting both compared elements to CountryObject.
 */
package com.valvotra

class SetSpinnerComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as CountryObject).displayName, (o1 as CountryObject).displayName)
    }
}
