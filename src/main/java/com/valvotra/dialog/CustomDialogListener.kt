/*
 * Contract through which the dialog fragments report button clicks to their host.
 */
package com.valvotra.dialog

interface CustomDialogListener {
    fun onPositiveBtnClicked(data: Int)
    fun onNegativeBtnClicked()
    fun onDataBtnClicked(data: String)

}
