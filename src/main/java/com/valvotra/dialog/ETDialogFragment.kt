/*
 * A dialog with a text field whose contents can be masked like a password or shown in plain text,
 * returned to a listener when the positive button is pressed. onCreateView inflates the layout,
 * binds the views, routes every button click to onClick, and sends a local "PASSWORD" broadcast.
 * The setters write to views bound in onCreateView, so they work only after the view exists.
 * setDialogListener must be called before the positive button is pressed.
 */
package com.valvotra.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valvotra.R

class ETDialogFragment : DialogFragment(), View.OnClickListener {

    private lateinit var etdg_container: ConstraintLayout
    private lateinit var etdg_edit_text: EditText
    private lateinit var etdg_pw_icon: ImageButton
    private lateinit var etdg_n_btn: Button
    private lateinit var etdg_p_btn: Button
    private lateinit var etdg_title: TextView

    /**
     * This is lateinit, so pressing the positive button before setDialogListener has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var customListener: CustomDialogListener

    // Animation effect
    private val buttonEffect = AlphaAnimation(1F, 0.8F)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The activity's inflater is used with a null parent, so the inflater and container
        // arguments are ignored and the root's layout params are not applied; activity!! throws if
        // the fragment is detached.
        val view = activity!!.layoutInflater.inflate(R.layout.fragment_et_dialog, null)

        etdg_container = view.findViewById(R.id.etdg_container)
        etdg_edit_text = view.findViewById(R.id.etdg_edit_text)
        etdg_pw_icon = view.findViewById(R.id.etdg_pw_icon)
        etdg_n_btn = view.findViewById(R.id.etdg_n_btn)
        etdg_p_btn = view.findViewById(R.id.etdg_p_btn)
        etdg_title = view.findViewById(R.id.etdg_title)

        etdg_pw_icon.setOnClickListener(this)
        etdg_n_btn.setOnClickListener(this)
        etdg_p_btn.setOnClickListener(this)

        // Each time the view is created, receivers registered in this process with
        // LocalBroadcastManager for the "PASSWORD" action are told that the dialog is opening.
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("PASSWORD"))
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.requestFeature(STYLE_NO_TITLE)

        return view
    }

    // Click Listener
    override fun onClick(v: View?) {
        v?.startAnimation(buttonEffect)
        when (v?.id) {
            // Positive 버튼 클릭 시 입력받은 값 리턴
            R.id.etdg_p_btn -> {
                val data = etdg_edit_text.text.toString()
                this.customListener.onDataBtnClicked(data)
                dismiss()
            }

            // Negative 버튼 클릭 시 Dialog 창 닫기
            R.id.etdg_n_btn -> {
                this.dismiss()
            }

            // 비밀번호 보기/숨기기 버튼 클릭 시 텍스트 보기 처리
            R.id.etdg_pw_icon -> {
                // isSelected holds the toggle state: true means the text is currently shown. It
                // starts false, so the first click shows the text and the second masks it again.
                if (etdg_pw_icon.isSelected) {
                    etdg_pw_icon.setImageResource(R.drawable.icon_t_show_svg)
                    etdg_edit_text.transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    etdg_pw_icon.setImageResource(R.drawable.icon_t_hide_svg)
                    etdg_edit_text.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // The flag is flipped after the branch so that the next click takes the opposite
                // path.
                etdg_pw_icon.isSelected = !etdg_pw_icon.isSelected
            }
        }
    }

    // Dialog 제목 설정
    fun setDialogText(text: String?) {
        // etdg_title is bound in onCreateView; calling this earlier throws because the lateinit is
        // uninitialized.
        etdg_title.text = text
    }

    // Dialog 사이즈 설정
    fun setDialogSize() {
        val displayMetrics = context!!.resources.displayMetrics
        val deviceWidth = displayMetrics.widthPixels
        val deviceHeight = displayMetrics.heightPixels

        // The container is made at least 80% of the screen width, for example 1080 px wide gives
        // 864 px.
        etdg_container.minWidth = (deviceWidth * 0.80).toInt()
    }

    // Negative 버튼 설정
    fun setNegativeButton(text: String) {
        // Swaps the buttons to a left/right background pair and shows the etdg_vertical divider
        // between them; view!! throws if the view has not been created yet.
        etdg_p_btn.setBackgroundResource(R.drawable.radius_dialog_right)
        etdg_n_btn.setBackgroundResource(R.drawable.radius_dialog_left)
        view!!.findViewById<View>(R.id.etdg_vertical).visibility = VISIBLE
        etdg_n_btn.setText(text)
        etdg_n_btn.visibility = VISIBLE
        etdg_n_btn.setOnClickListener(this)
    }

    // CustomDialogListener 세팅
    fun setDialogListener(dialogListener: CustomDialogListener) {
        this.customListener = dialogListener
    }
}
