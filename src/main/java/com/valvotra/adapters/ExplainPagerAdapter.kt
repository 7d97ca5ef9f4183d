package com.valvotra.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valvotra.fragment.ViewPagerFragment

/**
 * Supplies four ViewPagerFragment pages, one for each position from 0 to 3.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page and leaves the others at
 * started.
 */
class ExplainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment =
            ViewPagerFragment.newInstance(position)

    override fun getCount(): Int = 4
}
