/*
 * Receives the outcome of a call whose result carries no value (Void).
 */
package com.valvotra

import com.amazonaws.mobile.client.Callback

class ChangePwCallback: Callback<Void> {
    override fun onResult(result: Void?) {
    }

    override fun onError(e: Exception?) {
    }
}
