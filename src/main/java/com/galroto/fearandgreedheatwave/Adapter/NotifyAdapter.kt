/*
 * Shows notifications in a RecyclerView, filling each row with the English heading, English
 * content and formatted time, and showing a progress-bar row for a null entry. Rows are read from
 * moArrayList. replaceAndRefresh copies a new list into the adapter's own notifications list,
 * points moArrayList at it and redraws every row. Tapping a row opens ManualNotification with that
 * row's title and text, then plays a transition that needs the adapter's context to be a
 * NotificationList.
 */
package com.galroto.fearandgreedheatwave.Adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.galroto.fearandgreedheatwave.Activity.ManualNotification
import com.galroto.fearandgreedheatwave.Activity.NotificationsX.NotificationList
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.OneSignal.Notification
import com.galroto.fearandgreedheatwave.R

/**
 * Rows come from moArrayList, which the two-argument constructor and replaceAndRefresh set. With the
 * one-argument constructor, counting, binding or clicking rows reads uninitialized lateinit
 * properties and throws.
 */
class NotifyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts ManualNotification on row clicks. Only the two-argument constructor sets it.
     */
    internal lateinit var moContext: Context
    /**
     * getItemViewType returns this for a null entry and VIEW_TYPE_ITEM otherwise.
     * onCreateViewHolder treats any other type as an item row.
     */
    private val VIEW_TYPE_LOADING = 1
    private var context: Context? = null
    private var VIEW_TYPE_ITEM = 0
    internal var Width = 0
    private var isLoading = false
    private val visibleThreshold = 5
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * Holds whichever notification was bound last. Each row keeps its own copy in lNotification,
     * and clicks read that copy.
     */
    internal lateinit var mNotification: Notification
    /**
     * The adapter owns this list, and replaceAndRefresh refills this same instance on every call.
     */
    private val notifications = ArrayList<Notification>()
    internal lateinit var moArrayList: ArrayList<Notification>

    constructor(context: Context) : super() {
        this.context = context
    }
    constructor(
        moContext: Context,
        notificationArrayList: ArrayList<Notification>
    ) : super() {
        this.moContext = moContext
        moArrayList = notificationArrayList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
            return NotificationView_holder(view)
        } else if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
        return NotificationView_holder(view)
    }

    fun setLoaded() {
        isLoading = false
    }

    fun replaceAndRefresh(
        notifications: List<Notification>,
        thereIsMoreNotifications: Boolean
    ) {
        // The list is cleared and refilled, so later changes to the caller's list don't reach the
        // rows until the next call.
        this.notifications.clear()
        this.notifications.addAll(notifications)
        moArrayList = this.notifications
        Log.i(TAG, "list size: " + this.notifications.size)
        // Redraws all rows, because the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // An exception while binding is printed and swallowed, which leaves the row showing
        // whatever it held before.
        try {
            if (viewHolder is NotificationView_holder) {

                mNotification = moArrayList[position]
                // The holder keeps its own notification, so a click opens this row's item rather
                // than the last one bound.
                viewHolder.lNotification = mNotification
                viewHolder.txt_notification.text = mNotification.headings.en
                viewHolder.txt_notifydetail.text = mNotification.contents.en
                viewHolder.txt_time.text = mNotification.formatedTime
            } else if (viewHolder is LoadingViewHolder) {
                viewHolder.progressBar!!.isIndeterminate = true
            }

        } catch (e: Exception) {
            System.out.print(e)

        }
    }

    override fun getItemCount(): Int {
        return moArrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry marks a loading placeholder. For example, [n1, n2, null] shows two
        // notification rows followed by a spinner row.
        return if (moArrayList[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM

    }

    inner class NotificationView_holder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var txt_notification: TextView
        lateinit var txt_notifydetail: TextView
        lateinit var txt_time: TextView
        lateinit var cnt_frameNotification: ConstraintLayout
        internal var lNotification: Notification? = null
        /**
         * Views are looked up once per holder. If a lookup or the listener setup throws, the
         * exception is printed, and later access to an unset view throws.
         */
        init {
            try {
                cnt_frameNotification = itemView.findViewById(R.id.cnt_frameNotification)
                txt_notification = itemView.findViewById(R.id.txt_notification)
                txt_notifydetail = itemView.findViewById(R.id.txt_notifydetail)
                txt_time = itemView.findViewById(R.id.txt_time)
                cnt_frameNotification.setOnClickListener { view ->

                    val intent = Intent(moContext, ManualNotification::class.java)
                    // This flag lets startActivity run from a context that is not an Activity. The
                    // cast below still throws ClassCastException unless moContext is a
                    // NotificationList.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // onBindViewHolder sets lNotification, so a click on a row that was never
                    // bound fails here.
                    intent.putExtra(AppClass.EXTRA_TITLE, lNotification!!.headings.en)
                    intent.putExtra(AppClass.EXTRA_TEXT, lNotification!!.contents.en)
                    moContext.startActivity(intent)
                    (moContext as NotificationList).overridePendingTransition(
                        R.anim.activity_in,
                        R.anim.activity_out
                    )
                }
            } catch (e: Exception) {
                System.out.print(e)
            }
        }

        // Item clicks are handled by the listener set on cnt_frameNotification in init
        override fun onClick(contentClick: View) {
            when (contentClick) {
                cnt_frameNotification -> {
                }
            }
        }
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * findViewById gives null if the layout has no view with this id. Binding would then
         * throw, and the exception is swallowed.
         */
        var progressBar: ProgressBar? = view.findViewById(R.id.progressBar)
    }

    companion object {

        /**
         * Tag for the list-size message logged in replaceAndRefresh.
         */
        private val TAG = "NotifyAdapter"

        private val TYPE_LOADING = 1
        private const val TYPE_ITEM = 0
    }
}
