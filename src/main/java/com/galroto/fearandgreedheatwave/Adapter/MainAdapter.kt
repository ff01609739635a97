/*
 * Builds the view pager's pages: position 0 gets a new FirstFragment, position 1 a new
 * SecondFragment, and the page count equals the size of the string list passed in.
 */
package com.galroto.fearandgreedheatwave.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.galroto.fearandgreedheatwave.fragment.FirstFragment
import com.galroto.fearandgreedheatwave.fragment.SecondFragment

class MainAdapter(fm: FragmentManager, fragmentItems: ArrayList<String>) : FragmentStatePagerAdapter(fm) {

    private var mFragmentItems = fragmentItems

    override fun getItem(position: Int): Fragment {

        var fragment: Fragment? = null
        if (position == 0) {
            fragment = FirstFragment()

        } else if (position == 1) {

            fragment = SecondFragment()

        }
        // Any position above 1 leaves fragment null, so this throws once the list holds more than
        // two entries.
        return fragment!!

    }

    override fun getCount(): Int {

        return mFragmentItems.size
    }

}
