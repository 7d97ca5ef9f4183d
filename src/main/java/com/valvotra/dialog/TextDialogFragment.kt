/*
 * A message dialog with a body text and up to two buttons, whose presses are reported to an
 * optional listener before the dialog closes. onCreateView binds the views, sizes the layout from
 * the screen width, and sends a local broadcast whose action is the fragment's tag, if that tag is
 * in a fixed list of thirteen. The positive button reports a numeric code that depends on the tag.
 * The negative button reports a plain callback, but only after setNegativeButton has wired it. The
 * setters write to views bound in onCreateView, so they must run after the view exists.
 */
package com.valvotra.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valvotra.R

class TextDialogFragment : DialogFragment(), View.OnClickListener {

    private lateinit var td_container: ConstraintLayout
    private lateinit var n_btn_td: Button
    private lateinit var p_btn_td: Button
    private lateinit var body_tv_td: TextView

    // CustomDialog 관리용
    private var customListener: CustomDialogListener? = null

    // Animation effect
    private val buttonEffect = AlphaAnimation(1F, 0.8F)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        // inflate the XML layout for this dialog
        val view = activity!!.layoutInflater.inflate(R.layout.fragment_text_dialog, null)

        td_container = view.findViewById(R.id.td_container)
        // No click listener is set on the negative button here; it only responds once
        // setNegativeButton registers one.
        n_btn_td = view.findViewById(R.id.n_btn_td)
        p_btn_td = view.findViewById(R.id.p_btn_td)
        // The positive button's listener is registered here, so it handles clicks even if
        // setPositiveButton is never called.
        p_btn_td.setOnClickListener(this)
        body_tv_td = view.findViewById(R.id.body_tv_td)

        // Dialog 크기 조절
        setDialogSize()

        // Dialog 태그에 따른 broadcast 전송
        if (tag == "TEMP_EMAIL")
            // Each branch sends an intent whose action equals the tag, for example showing the
            // dialog with tag "WRONG_PW" sends action "WRONG_PW". A tag outside this chain, or a
            // null tag, sends nothing.
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("TEMP_EMAIL"))
        else if (tag == "NOT_REG")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("NOT_REG"))
        else if (tag == "PERMISSION")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("PERMISSION"))
        else if (tag == "SIGN_IN_SMS")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("SIGN_IN_SMS"))
        else if (tag == "SIGN_IN_NEWPW")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("SIGN_IN_NEWPW"))
        else if (tag == "SIGN_IN_DEFAULT")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("SIGN_IN_DEFAULT"))
        else if (tag == "SIGN_IN_ERROR")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("SIGN_IN_ERROR"))
        else if (tag == "WRONG_PW")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("WRONG_PW"))
        else if (tag == "DELETE_ACCOUNT")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("DELETE_ACCOUNT"))
        else if (tag == "SUPPORT")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("SUPPORT"))
        else if (tag == "UPDATE_FIRMWARE")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("UPDATE_FIRMWARE"))
        else if (tag == "DELETE_DEVICE")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("DELETE_DEVICE"))
        else if (tag == "WAIT_PROGRESS")
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("WAIT_PROGRESS"))

        // The transparent background lets only the layout's own drawing show around the content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.requestFeature(STYLE_NO_TITLE)

        return view

    }

    // Dialog 사이즈 설정
    fun setDialogSize() {
        val displayMetrics = context!!.resources.displayMetrics
        val deviceWidth = displayMetrics.widthPixels
        val deviceHeight = displayMetrics.heightPixels

        // All sizes are in raw pixels from the screen width. On a 1080 px wide screen the
        // container gets a minimum width of 864 px, and the body gets a width of 540 px and a
        // height of 200 px.
        td_container.minWidth = (deviceWidth * 0.80).toInt()
        body_tv_td.width = (deviceWidth * 0.5).toInt()
        body_tv_td.height = 200

    }

    // Dialog Message 세팅
    fun setBody(text: String) {
        // body_tv_td must already be bound by onCreateView, otherwise the lateinit access throws.
        body_tv_td.text = text
    }

    // Positive 버튼 설정
    fun setPositiveButton(text: String) {
        // Sets the label and forces the button visible.
        p_btn_td.text = text
        p_btn_td.visibility = VISIBLE
    }

    // Positive 버튼 글자 색상을 빨간색으로 변경
    fun changeBtnColor() {
        // context!! throws if the fragment is not attached; the color comes from the
        // R.color.btn_red resource.
        p_btn_td.setTextColor(ContextCompat.getColor(context!!, R.color.btn_red))
    }

    // Negative 버튼 설정
    fun setNegativeButton(text: String) {
        // Switches both buttons to a left/right background pair and reveals the td_vertical
        // divider; view!! throws before the view exists.
        p_btn_td.setBackgroundResource(R.drawable.radius_dialog_right)
        n_btn_td.setBackgroundResource(R.drawable.radius_dialog_left)
        view!!.findViewById<View>(R.id.td_vertical).visibility = VISIBLE
        n_btn_td.setText(text)
        n_btn_td.visibility = VISIBLE
        // This is the only place the negative button gets a click listener.
        n_btn_td.setOnClickListener(this)
    }

    // ClickListener
    override fun onClick(v: View?) {
        v?.startAnimation(buttonEffect)
        when (v?.id) {
            R.id.p_btn_td -> {
                // The listener receives 7777 when the tag is "DELETE_DEVICE" and 1234 for any
                // other tag, so one listener can tell the two cases apart.
                if (tag == "DELETE_DEVICE") {
                    this.customListener?.onPositiveBtnClicked(7777)
                } else
                    this.customListener?.onPositiveBtnClicked(1234)
                // The dialog closes even when no listener is set, because the safe call simply
                // skips the callback.
                dismiss()
            }
            R.id.n_btn_td -> {
                this.customListener?.onNegativeBtnClicked()
                dismiss()
            }
        }
    }

    // CustomDialogListener 세팅
    fun setDialogListener(dialogListener: CustomDialogListener) {
        // Replaces any earlier listener. Without one, both buttons only dismiss the dialog.
        this.customListener = dialogListener
    }

}
