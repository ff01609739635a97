/*
 * Hosts a two-page ViewPager kept in step with a bottom navigation bar, plus a settings icon and a
 * notifications icon that open other screens. onCreate binds the views, builds the pager adapter
 * from two tab titles, then attaches listeners that map nav items to pages 0 and 1 and back. The
 * companion keeps this activity and the update-date TextView so SetUpdateDate can refresh the text
 * from AppClass.mUpdateDate without an instance. Icon taps are debounced by comparing elapsed
 * realtime against AppClass.mMultipleTime. A banner view is shown only while the connectivity
 * callback reports no connection.
 */
package com.galroto.fearandgreedheatwave.Activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galroto.fearandgreedheatwave.Activity.NotificationsX.NotificationList
import com.galroto.fearandgreedheatwave.Adapter.MainAdapter
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.Connectivity.BaseConnectionActivity
import com.galroto.fearandgreedheatwave.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : BaseConnectionActivity(), View.OnClickListener {
    private lateinit var mConnectionStatusView: View
    internal var mIsInternetConnection: Boolean = false
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var mViewPager: ViewPager
    private lateinit var mImgSetting: ImageView
    private lateinit var mImgNotification: ImageView
    private lateinit var mFragmentItems: ArrayList<String>
    /**
     * Time of the last accepted click. Because it starts at 0, the first tap passes the debounce
     * check unless device uptime is still below AppClass.mMultipleTime.
     */
    var mLastClickTime: Long = 0

    /**
     * The try covers a callback that arrives before onCreate assigns the lateinit banner view,
     * which would otherwise throw UninitializedPropertyAccessException.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)
        try {
            mConnectionStatusView.setVisibility(if (isConnected) View.GONE else View.VISIBLE)
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        try {
            thisActivity = this
            mConnectionStatusView = findViewById(R.id.ConnectionSatus)

            // mTxtUpdate must be assigned here before SetUpdateDate is called; until then that
            // call throws and only prints the exception.
            mTxtUpdate = findViewById(R.id.txt_update)

            mImgSetting = findViewById(R.id.img_setting)
            mImgNotification = findViewById(R.id.img_notification)

            mViewPager = findViewById(R.id.viewpager)
            bottomNavigationView = findViewById(R.id.navigation)

            // With a limit of 1 and only two pages, both fragments stay created while the user
            // switches between them.
            mViewPager.offscreenPageLimit = 1

            mImgSetting.setOnClickListener(this)
            mImgNotification.setOnClickListener(this)

            setUpViewPager()
            initListeners()
        } catch (e: Exception) {
            System.out.print(e)
        }
    }

    private fun initListeners() {
        // Returning true marks the tapped item as selected. Any item other than the two nav ids
        // leaves the page unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.nav_first -> {
                        mViewPager.setCurrentItem(0, true)
                    }
                    R.id.nav_second -> {
                        mViewPager.setCurrentItem(1, true)
                    }
                }
                return true
            }
        })

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Not in use
            }

            // This keeps swipes in step with the bar. Setting selectedItemId fires the listener
            // above, which asks the pager for the page it is already on.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    bottomNavigationView.selectedItemId = R.id.nav_first
                } else if (position == 1) {
                    bottomNavigationView.selectedItemId = R.id.nav_second
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Not in use
            }
        })
    }

    private fun setUpViewPager() {
        // The order of titles must match the indices used above, with nav_first at 0 and
        // nav_second at 1.
        mFragmentItems = ArrayList()
        mFragmentItems.add(getString(R.string.nav_first_tab))
        mFragmentItems.add(getString(R.string.nav_second_tab))

        val adapter = MainAdapter(supportFragmentManager, mFragmentItems)
        mViewPager.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    companion object {
        lateinit var thisActivity: Activity

        private lateinit var mTxtUpdate: TextView

        /**
         * Writes AppClass.mUpdateDate into the TextView from the most recent onCreate. If no
         * MainActivity has been created yet, the lateinit access throws and the exception is only
         * printed.
         */
        fun SetUpdateDate() {
            try {
                mTxtUpdate.text = AppClass.mUpdateDate
            } catch (e: Exception) {
                System.out.print(e)
            }
        }
    }

    override fun onClick(view: View?) {
        try {
            // For example, with mMultipleTime at 1000 and taps at 5000 and 5400 ms, the second tap
            // returns here because 400 < 1000. The timestamp changes only on accepted taps, so
            // ignored taps do not extend the window.
            if (SystemClock.elapsedRealtime() - mLastClickTime < AppClass.mMultipleTime) {
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()

            if (view == mImgSetting) {
                startActivity(Intent(this@MainActivity, Setting::class.java))
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            } else if (view == mImgNotification) {
                startActivity(Intent(this@MainActivity, NotificationList::class.java))
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }
        } catch (e: Exception) {
            System.out.print(e)
        }
    }
}
