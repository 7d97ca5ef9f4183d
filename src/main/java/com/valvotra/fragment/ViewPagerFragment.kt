package com.valvotra.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.valvotra.R

/**
 * Bundle key for the page index; newInstance writes it and onCreate reads it.
 */
private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [ViewPagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ViewPagerFragment : Fragment() {
    /**
     * Stays null without arguments. If arguments exist but lack the key, getInt gives 0 and the
     * first page is shown.
     */
    private var pageNumber: Int? = null
    private lateinit var e1f_img : ImageView
    private lateinit var e1f_tv1 : TextView
    private lateinit var e1f_tv2 : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pageNumber = it.getInt(ARG_PARAM1)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_view_pager1, container, false)
        e1f_img = view.findViewById(R.id.e1f_img)
        e1f_tv1 = view.findViewById(R.id.e1f_tv1)
        e1f_tv2 = view.findViewById(R.id.e1f_tv2)
        // Must run after e1f_img is assigned, because it resizes that view.
        setImageSize()

        // Pages 0 to 3 match the four steps in ExplainFragment; any other value keeps the layout's
        // default image and texts.
        when(pageNumber) {
            0 -> {
                e1f_img.setImageDrawable(resources.getDrawable(R.drawable.ex_img1, null))
                e1f_tv1.setText(R.string.connect_wifi)
                e1f_tv2.setText(R.string.connect_wifi2)
            }
            1 -> {
                e1f_img.setImageDrawable(resources.getDrawable(R.drawable.ex_img2, null))
                e1f_tv1.setText(R.string.supply_power)
                e1f_tv2.setText(R.string.supply_power2)
            }
            2 -> {
                e1f_img.setImageDrawable(resources.getDrawable(R.drawable.ex_img3, null))
                e1f_tv1.setText(R.string.combine_devices)
                e1f_tv2.setText(R.string.combine_devices2)
            }
            3 -> {
                e1f_img.setImageDrawable(resources.getDrawable(R.drawable.ex_img4, null))
                e1f_tv1.setText(R.string.press_button)
                e1f_tv2.setText(R.string.press_button2)
            }
        }

        return view
    }

    /**
     * Sets the image height to half the screen height. The image's layout params must be
     * ConstraintLayout.LayoutParams, or the cast throws.
     */
    fun setImageSize() {
        // get the screen width
        val width = context!!.resources.displayMetrics.widthPixels
        // get the screen height
        val height = context!!.resources.displayMetrics.heightPixels

        // set the dimensions of the image
        val layoutParams = e1f_img.layoutParams as ConstraintLayout.LayoutParams
        // Example: a 1920 px tall screen gives an image 960 px tall.
        layoutParams.height = (height.toDouble() * 0.5).toInt()
        e1f_img.setLayoutParams(layoutParams)
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment ViewPagerFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            ViewPagerFragment().apply {
                arguments = Bundle().apply {
                    // Page index from 0 to 3 that selects this page's image and texts.
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
