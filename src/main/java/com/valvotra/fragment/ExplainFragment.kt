/*
 * Runs a step-by-step pairing walkthrough in a ViewPager whose pages come from
 * ExplainPagerAdapter, and keeps a row of four indicator icons in step with the page shown.
 * onCreateView binds the views, wires the back and pair buttons to the hosting PairingActivity,
 * lights the first icon and registers this fragment as the page-change listener. On each page
 * change, clearIcon resets every icon and hides the pair button, then the icon for the new
 * position is lit; only position 3 shows the pair button. onAttach requires the host to implement
 * FragmentInteractionListener and reports this fragment's name to it.
 */
package com.valvotra.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.CommonAction
import com.valvotra.PairingActivity
import com.valvotra.R
import com.valvotra.adapters.ExplainPagerAdapter
import com.valvotra.interface_.FragmentInteractionListener

/**
 * Bundle keys written by newInstance and read back in onCreate, so both sides must use the same
 * key.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * Name handed to the host through getFragmentName in onAttach.
 */
private const val f_name = "ExplainFragment"

/**
 * A simple [Fragment] subclass.
 * Use the [ExplainFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ExplainFragment : Fragment(), ViewPager.OnPageChangeListener {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: FragmentInteractionListener? = null
    private lateinit var explainView: View
    /**
     * The icons and buttons are assigned in onCreateView, so clearIcon and onPageSelected must
     * only run after the view exists.
     */
    private lateinit var ea_icon1: ImageView
    private lateinit var ea_icon2: ImageView
    private lateinit var ea_icon3: ImageView
    private lateinit var ea_icon4: ImageView
    private lateinit var ea_pair_btn: Button
    private lateinit var ea_back_btn: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        explainView = inflater.inflate(R.layout.fragment_explain, container, false)

        val explainViewPager: ViewPager = explainView.findViewById(R.id.ef_viewpager)

        ea_icon1 = explainView.findViewById(R.id.ea_icon1)
        ea_icon2 = explainView.findViewById(R.id.ea_icon2)
        ea_icon3 = explainView.findViewById(R.id.ea_icon3)
        ea_icon4 = explainView.findViewById(R.id.ea_icon4)
        ea_pair_btn = explainView.findViewById(R.id.ea_pair_btn)
        ea_back_btn = explainView.findViewById(R.id.ea_back_btn)

        // The cast requires the host to be a PairingActivity. The back-button listener captures
        // this reference and reads setNewWifi at click time, not at creation.
        val activity = activity as PairingActivity

        ea_back_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When setNewWifi is true, back simply navigates back. Otherwise the user is
                // signed out of AWSMobileClient and sent to the sign-in screen.
                if (activity.setNewWifi) activity.onBackPressed()
                else {
                    AWSMobileClient.getInstance().signOut()
                    CommonAction.openSignIn(getActivity())
                }
            }
        })

        ea_pair_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val activity = this@ExplainFragment.activity as PairingActivity

                // Pairing starts with the activity's permission check, reached only from the last
                // page where this button is visible.
                activity.checkPermission()
            }
        })

        // The listener is registered only after the adapter is set, so no selection callback
        // arrives for the starting page. This sets its state by hand: all icons inactive and the
        // pair button hidden, then icon 1 lit.
        clearIcon()
        ea_icon1.setImageDrawable(resources.getDrawable(R.drawable.ic_toggle_a_act, context!!.theme))

        // The child manager is used so the page fragments are owned by this fragment rather than
        // the activity.
        val fragmentManager: FragmentManager = childFragmentManager
        val adapter = ExplainPagerAdapter(fragmentManager)
        explainViewPager.apply {
            this.adapter = adapter
        }
        explainViewPager.addOnPageChangeListener(this)

        return explainView
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Every branch clears first, so exactly one icon is active. For example, swiping from 3 back
     * to 2 hides the pair button, resets icon 4 and lights icon 3. Positions other than 0 to 3
     * leave the previous state untouched.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                clearIcon()

                ea_icon1.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_toggle_a_act,
                        context!!.theme
                    )
                )
            }
            1 -> {
                clearIcon()

                ea_icon2.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_toggle_a_act,
                        context!!.theme
                    )
                )
            }
            2 -> {
                clearIcon()

                ea_icon3.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_toggle_a_act,
                        context!!.theme
                    )
                )
            }
            3 -> {
                clearIcon()

                ea_pair_btn.visibility = View.VISIBLE

                ea_icon4.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.ic_toggle_a_act,
                        context!!.theme
                    )
                )
            }
        }
    }

    /**
     * Each drawable lookup dereferences context with !!, so this throws if it runs while the
     * fragment is detached.
     */
    private fun clearIcon() {
        ea_pair_btn.visibility = View.GONE

        ea_icon1.setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_toggle_a_ina,
                context!!.theme
            )
        )
        ea_icon2.setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_toggle_a_ina,
                context!!.theme
            )
        )
        ea_icon3.setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_toggle_a_ina,
                context!!.theme
            )
        )
        ea_icon4.setImageDrawable(
            resources.getDrawable(
                R.drawable.ic_toggle_a_ina,
                context!!.theme
            )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener interface is rejected at attach time rather than failing
        // later.
        if (context is FragmentInteractionListener) {
            listener = context
            context.getFragmentName(f_name)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops a detached fragment from keeping its old activity.
        listener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ExplainFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ExplainFragment().apply {
                // Arguments are kept in the fragment's Bundle so they are restored when the
                // fragment is recreated, and onCreate reads them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
