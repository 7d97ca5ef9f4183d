/*
 * Declares a one-method callback that passes a name string to whatever implements it.
 */
package com.valvotra.interface_

interface FragmentInteractionListener {
    /**
     * Takes the name as input and returns nothing.
     */
    fun getFragmentName(name: String)
}
