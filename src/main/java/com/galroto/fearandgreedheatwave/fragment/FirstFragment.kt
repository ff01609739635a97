/*
 * Shows one large fear/greed dial and three small dials held in the included dollar, gold and oil
 * layouts, and fills them from data held statically in AppClass. The views live in the companion
 * object, so the static SetValue can repaint them from any caller without a fragment reference. It
 * only works after initView has bound them; before that the first view access throws and the catch
 * just prints. initView binds the views, parks every needle at 50, then either shows a loading
 * dialog or applies cached data. It then posts a runnable that starts a fetch through AppClass,
 * and SetValue later hides the progress bar and the dialog. A click on the help icon opens a
 * tooltip, with repeated clicks ignored inside a short window.
 */
package com.galroto.fearandgreedheatwave.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.galroto.fearandgreedheatwave.Activity.MainActivity
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.Model
import com.galroto.fearandgreedheatwave.R
import com.github.anastr.speedviewlib.SpeedView
import com.tooltip.OnDismissListener
import com.tooltip.Tooltip

/**
 * Listens for clicks itself, but onClick reacts only to the help icon.
 */
class FirstFragment : Fragment(), View.OnClickListener {
    /**
     * Set from getActivity() in initView and used as the context for the loading dialog and the
     * tooltip colours.
     */
    lateinit var  mActivity: Activity
    internal var mIsInternetConnection: Boolean = false
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime(); 0 means no click has
     * been accepted yet.
     */
    var mLastClickTime: Long = 0

    /**
     * Each of these three included layouts has the same child ids (speedView_x, img_smallmeter,
     * txt_smallmeterValue, imageViewX), so children are looked up inside the right parent, never
     * from the fragment root.
     */
    private lateinit var mdollarView: View
    private lateinit var mgoldView: View
    private lateinit var moilView: View

    /**
     * True while a tooltip is on screen; ToolTipShow sets it and the tooltip's dismiss listener
     * clears it.
     */
    var ToolTip: Boolean = false

    lateinit var ToolTipViews: Tooltip

    /**
     * All views here are static and are overwritten each time onCreateView runs, so SetValue
     * always paints the most recently inflated layout.
     */
    companion object {
        /**
         * Needle position of the main dial on a 0..100 scale, derived in SetValue from the clamped
         * setValue.
         */
        var mainMeterValue: Float = 0f
        /**
         * Small-dial needle positions, each cur_Value times 10, so a reading of 7.5 puts the
         * needle at 75.
         */
        var DollarMeterValue: Float = 0f
        var GoldMeterValue: Float = 0f
        var OilMeterValue: Float = 0f
        /**
         * Both are replaced on every initView; the runnable is posted once, with no delay, and
         * does not repost itself here.
         */
        lateinit var Runnable: Runnable
        lateinit var Handler: Handler
        /**
         * Shown by initView only when no cached data exists, and dismissed at the end of SetValue.
         */
        lateinit var dialog: ProgressDialog
        private lateinit var mTxtLblWeek: TextView
        private lateinit var mTxtLblMonth: TextView
        private lateinit var mTxtLblYear: TextView
        private lateinit var mTxtPrevday: TextView
        private lateinit var mTxtPrevWeek: TextView
        private lateinit var mTxtPrevMonth: TextView
        private lateinit var mTxtPrevYear: TextView
        private lateinit var mTxtPrevdayLbl: TextView
        private lateinit var mTxtMeterValue: TextView
        private lateinit var mTxtDollarMeterValue: TextView
        private lateinit var mTxtGoldMeterValue: TextView
        private lateinit var mTxtOilMeterValue: TextView
        private lateinit var mTxtDollarMeterView: View
        private lateinit var mTxtGoldMeterView: View
        private lateinit var mTxtOilMeterView: View
        private lateinit var mSpeedView: SpeedView
        private lateinit var mSpeedViewdollarx: SpeedView
        private lateinit var mSpeedViewgoldx: SpeedView
        private lateinit var mSpeedViewoilx: SpeedView
        private lateinit var mImgMainmeter: ImageView
        private lateinit var mImgHelp: ImageView
        private lateinit var mImgGoldmeter: ImageView
        private lateinit var mImgOilmeter: ImageView
        private lateinit var mImgDollarmeter: ImageView
        private lateinit var mProgressBar: ProgressBar
        private lateinit var mCntDollar: ConstraintLayout
        private lateinit var mCntOil: ConstraintLayout
        private lateinit var mCntGold: ConstraintLayout
        /**
         * 2 when the first basket total is larger, otherwise 0.
         */
        var setMeterPosition = 0
        /**
         * set1Total of basket entries 0 and 1 respectively; note that both read the set1Total
         * field.
         */
        var setOneTotal : Double = 0.0
        var setTwoTotal : Double = 0.0
        /**
         * Signed main reading: positive when the first total wins or the totals tie, negative when
         * the second wins, then clamped to -40..40.
         */
        var setValue : Double = 0.0

        /**
         * Needs at least 11 entries, since it reads indices 0, 8 and 10, and a basket list with at
         * least 2 entries. Any exception, such as a short list or an unbound view, is caught and
         * printed, so the screen can be left half updated and the dialog left showing.
         */
        fun SetValue(mFearandGreedModelArrayList:ArrayList<Model>) {
            try {
                MainActivity.SetUpdateDate()
                mTxtDollarMeterValue.setText(String.format("%.2f", mFearandGreedModelArrayList.get(0).cur_Value))
                mTxtGoldMeterValue.setText(String.format("%.2f", mFearandGreedModelArrayList.get(8).cur_Value))
                mTxtOilMeterValue.setText(String.format("%.2f", mFearandGreedModelArrayList.get(10).cur_Value))
                // Colours the day label red, yellow or green for FEAR, UNDECIDED or GREED; any
                // other value leaves the previous text in place. The same scheme is repeated for
                // week, month and year.
                if (AppClass.lbl_D.equals(AppClass.FEAR)) {
                    mTxtPrevdayLbl.setText(Html.fromHtml("<font color='#EE0000'>" + AppClass.lbl_D + "</font>"))
                } else if (AppClass.lbl_D.equals(AppClass.UNDECIDED)) {
                    mTxtPrevdayLbl.setText(Html.fromHtml("<font color='#FFFF00'>" + AppClass.lbl_D + "</font>"))
                } else if (AppClass.lbl_D.equals(AppClass.GREED)) {
                    mTxtPrevdayLbl.setText(Html.fromHtml("<font color='#55DA0F'>" + AppClass.lbl_D + "</font>"))
                }
                if (AppClass.lbl_W.equals(AppClass.FEAR)) {
                    mTxtLblWeek.setText(Html.fromHtml("<font color='#EE0000'>" + AppClass.lbl_W + "</font>"))
                } else if (AppClass.lbl_W.equals(AppClass.UNDECIDED)) {
                    mTxtLblWeek.setText(Html.fromHtml("<font color='#FFFF00'>" + AppClass.lbl_W + "</font>"))
                } else if (AppClass.lbl_W.equals(AppClass.GREED)) {
                    mTxtLblWeek.setText(Html.fromHtml("<font color='#55DA0F'>" + AppClass.lbl_W + "</font>"))
                }
                if (AppClass.lbl_M.equals(AppClass.FEAR)) {
                    mTxtLblMonth.setText(Html.fromHtml("<font color='#EE0000'>" + AppClass.lbl_M + "</font>"))
                } else if (AppClass.lbl_M.equals(AppClass.UNDECIDED)) {
                    mTxtLblMonth.setText(Html.fromHtml("<font color='#FFFF00'>" + AppClass.lbl_M + "</font>"))
                } else if (AppClass.lbl_M.equals(AppClass.GREED)) {
                    mTxtLblMonth.setText(Html.fromHtml("<font color='#55DA0F'>" + AppClass.lbl_M + "</font>"))
                }
                if (AppClass.lbl_Y.equals(AppClass.FEAR)) {
                    mTxtLblYear.setText(Html.fromHtml("<font color='#EE0000'>" + AppClass.lbl_Y + "</font>"))
                } else if (AppClass.lbl_Y.equals(AppClass.UNDECIDED)) {
                    mTxtLblYear.setText(Html.fromHtml("<font color='#FFFF00'>" + AppClass.lbl_Y + "</font>"))
                } else if (AppClass.lbl_Y.equals(AppClass.GREED)) {
                    mTxtLblYear.setText(Html.fromHtml("<font color='#55DA0F'>" + AppClass.lbl_Y + "</font>"))
                }

                // Each total is rounded to two decimals for display.
                mTxtPrevday.setText(String.format("PREVIOUS DAY: %.2f ", AppClass.totalDValues))
                mTxtPrevWeek.setText(String.format(" %.2f", AppClass.totalWValues))
                mTxtPrevMonth.setText(String.format(" %.2f", AppClass.totalMValues))
                mTxtPrevYear.setText(String.format(" %.2f", AppClass.totalYValues))

                // The !! throws if the basket list is null, and that exception is caught at the
                // end of the method.
                setOneTotal = AppClass.mFearandGreedBasketModelArrayList!!.get(0).set1Total.toDouble()
                setTwoTotal = AppClass.mFearandGreedBasketModelArrayList!!.get(1).set1Total.toDouble()

                setValue = 0.0
                // Examples: 30 vs 10 gives setValue 30 and position 2. 10 vs 25 gives -25 and
                // position 0. A tie of 15 vs 15 gives +15 and position 0.
                if (setOneTotal > setTwoTotal) {
                    setMeterPosition = 2
                    setValue = (setOneTotal)
                } else if (setOneTotal < setTwoTotal) {
                    setMeterPosition = 0
                    setValue = (setTwoTotal)
                    setValue = (0 - setTwoTotal)
                } else if (setOneTotal == setTwoTotal) {
                    setMeterPosition = 0
                    setValue = (setTwoTotal)
                }

                // Clamps to the dial's range, so -55 becomes -40 and 52 becomes 40.
                if (setValue < -40) {
                    setValue = (-40.0)
                } else if (setValue > 40) {
                    setValue = (40.0)
                }

                // Map the value range of each zone onto its segment of the 0..100 meter
                var value: Float = 0.0f
                // Maps setValue piecewise onto the 0..100 dial: -40..-21 goes to 0..32, the middle
                // zone to 32..68, and the top zone to 68..100. For example -30 gives 32*10/19 =
                // 16.84, and -21 lands exactly on 32. The Int bounds mix with the Double setValue,
                // so the division is floating-point.
                if (setValue >= -40 && setValue <= -21)  {
                    var minValue = -40;
                    var maxValue = -21;
                    var restMinNumber = 0
                    var restMaxNumber = 32;
                    var midV = (restMaxNumber - restMinNumber) * (setValue + 40) / (maxValue - minValue)
                    value = restMinNumber + midV.toFloat()
                    Log.e("POSITIONX ",": "+value)
                } else if (setValue > -21 && setValue <= 20.9)  {
                    var minValue = -21;
                    var maxValue = 21;
                    var restMinNumber = 32;
                    var restMaxNumber = 68
                    var midV = (restMaxNumber - restMinNumber) * (setValue + 21) / (maxValue - minValue)
                    value = restMinNumber + midV.toFloat()
                    Log.e("POSITION ",": "+value)
                } else if (setValue > 20.9 && setValue <= 40)  {
                    var minValue = 21;
                    var maxValue = 40;
                    var restMinNumber = 68;
                    var restMaxNumber = 100
                    var midV = (restMaxNumber - restMinNumber) * (setValue - 21) / (maxValue - minValue)
                    value = restMinNumber + midV.toFloat()
                    Log.e("POSITION ",": "+value)
                }

                // value stays 0 if none of the three branches matched.
                mainMeterValue = value
                // The text shows the clamped signed reading, such as -25.00, not the 0..100 needle
                // position.
                mTxtMeterValue.setText(String.format("%.2f", setValue))

                // These thresholds follow the dial zones: a position up to 32 shows the fear
                // image, below 68 the undecided image, and from 68 on the greed image.
                if (value <= 32) {
                    mImgMainmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.fear))
                } else if (value < 68) {
                    mImgMainmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.undecided))
                } else {
                    mImgMainmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.greed))
                }

                if (setMeterPosition == 0) {

                } else if (setMeterPosition == 2) {

                }
                // The small-dial values are cur_Value scaled by 10, so a reading on a 0..10 scale
                // fills the 0..100 dial.
                DollarMeterValue = (mFearandGreedModelArrayList.get(0).cur_Value * 100 / 10).toFloat()
                GoldMeterValue = (mFearandGreedModelArrayList.get(8).cur_Value * 100 / 10).toFloat()
                OilMeterValue = (mFearandGreedModelArrayList.get(10).cur_Value * 100 / 10).toFloat()

                // Each needle animates from where it currently is to its target over
                // AppClass.meterSpeedDuration.
                mSpeedView.speedTo(mainMeterValue, AppClass.meterSpeedDuration)
                mSpeedViewdollarx.speedTo(DollarMeterValue, AppClass.meterSpeedDuration)
                mSpeedViewgoldx.speedTo(GoldMeterValue, AppClass.meterSpeedDuration)
                mSpeedViewoilx.speedTo(OilMeterValue, AppClass.meterSpeedDuration)

                // Small-dial face rule: up to 3 is fear, up to 6 is undecided, above 6 is greed.
                // So 3.0 gives fear, 6.0 gives undecided and 6.01 gives greed.
                if (mFearandGreedModelArrayList.get(0).cur_Value <= 3) {
                    mImgDollarmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.fear))
                } else if (mFearandGreedModelArrayList.get(0).cur_Value <= 6) {
                    mImgDollarmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.undecided))
                } else {
                    mImgDollarmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.greed))
                }

                if (mFearandGreedModelArrayList.get(8).cur_Value <= 3) {
                    mImgGoldmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.fear))
                } else if (mFearandGreedModelArrayList.get(8).cur_Value <= 6) {
                    mImgGoldmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.undecided))
                } else {
                    mImgGoldmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.greed))
                }

                if (mFearandGreedModelArrayList.get(10).cur_Value <= 3) {
                    mImgOilmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.fear))
                } else if (mFearandGreedModelArrayList.get(10).cur_Value <= 6) {
                    mImgOilmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.undecided))
                } else {
                    mImgOilmeter.setImageDrawable(ContextCompat.getDrawable(MainActivity.thisActivity, R.drawable.greed))
                }
                // Runs only if every earlier step succeeded, since any exception jumps straight to
                // the catch.
                mProgressBar.visibility = (View.GONE)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }

            } catch (e: Exception) {
                print(e)
            }
        }
    }

    /**
     * Inflates the layout and binds everything through initView before returning the root.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_first, container, false)
        initView(view)
        return view
    }

    /**
     * Everything runs inside one try. An exception at any step, such as the !! on getActivity() or
     * a missing id, skips every later step, including the data load and the fetch, and is only
     * printed.
     */
    private fun initView(view: View) {
        try {
            mActivity = getActivity()!!
            mSpeedView = view.findViewById<SpeedView>(R.id.speedView)
            mdollarView = view.findViewById<View>(R.id.dollar)
            mgoldView = view.findViewById<View>(R.id.gold)
            moilView = view.findViewById<View>(R.id.oil)
            mImgMainmeter = view.findViewById<ImageView>(R.id.img_Mainmeter)
            mTxtMeterValue = view.findViewById<TextView>(R.id.txt_meterValue)
            mTxtLblWeek = view.findViewById<TextView>(R.id.txt_lbl_week)
            mTxtLblMonth = view.findViewById<TextView>(R.id.txt_lbl_month)
            mTxtLblYear = view.findViewById<TextView>(R.id.txt_lbl_year)
            mTxtPrevdayLbl = view.findViewById<TextView>(R.id.txt_prevday_lbl)
            mProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            mTxtPrevday = view.findViewById<TextView>(R.id.txt_prevday)
            mTxtPrevWeek = view.findViewById<TextView>(R.id.txt_prev_week)
            mTxtPrevMonth = view.findViewById<TextView>(R.id.txt_prev_month)
            mTxtPrevYear = view.findViewById<TextView>(R.id.txt_prev_year)
            mCntDollar= view.findViewById<ConstraintLayout>(R.id.cnt_dollar)
            mCntGold = view.findViewById<ConstraintLayout>(R.id.cnt_gold)
            mCntOil   = view.findViewById<ConstraintLayout>(R.id.cnt_oil)
            mImgHelp = view.findViewById<ImageView>(R.id.img_help)
            // Created before the cache check so SetValue can always test isShowing. A touch
            // outside does not dismiss it.
            dialog  = ProgressDialog(mActivity, R.style.MyDialog)
            dialog.setCanceledOnTouchOutside(false)
            mImgHelp.setOnClickListener(this@FirstFragment)
            // findViewById on each included parent picks that layout's own copy of the shared id.
            mSpeedViewdollarx = mdollarView.findViewById(R.id.speedView_x)
            mSpeedViewgoldx = mgoldView.findViewById(R.id.speedView_x)
            mSpeedViewoilx = moilView.findViewById(R.id.speedView_x)
            mImgDollarmeter = mdollarView.findViewById(R.id.img_smallmeter)
            mImgGoldmeter = mgoldView.findViewById(R.id.img_smallmeter)
            mImgOilmeter = moilView.findViewById(R.id.img_smallmeter)

            // Makes the dial's colored sections invisible so only the drawable behind it shows;
            // get(2) assumes the dial has at least three sections.
            mSpeedView.getSections().get(0).setColor(Color.TRANSPARENT)
            mSpeedView.getSections().get(1).setColor(Color.TRANSPARENT)
            mSpeedView.getSections().get(2).setColor(Color.TRANSPARENT)
            mTxtDollarMeterValue = mdollarView.findViewById(R.id.txt_smallmeterValue)
            mTxtGoldMeterValue = mgoldView.findViewById(R.id.txt_smallmeterValue)
            mTxtOilMeterValue = moilView.findViewById(R.id.txt_smallmeterValue)

            mTxtDollarMeterView = mdollarView.findViewById(R.id.imageViewX)
            mTxtGoldMeterView = mgoldView.findViewById(R.id.imageViewX)
            mTxtOilMeterView = moilView.findViewById(R.id.imageViewX)

            // The listener is never removed, so it runs after every layout pass. Because its
            // results depend only on the dollar container's height, repeated runs set the same
            // sizes. It runs outside initView's try, so an exception thrown here is not caught by
            // it.
            mCntDollar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Example: a container height of 300 gives a label height of 100, a dial
                    // height of 315, an image width of 525 and a top margin of 115. All three
                    // small dials are sized from the dollar container only.
                    var mYHeight = mCntDollar.height / 3

                    val mSpeedHeight = ((mCntDollar.height * 1.05).toInt())
                    val mImagHeight = ((mCntDollar.height * 1.75).toInt())
                    AppClass.SetLayoutWidth(mImgDollarmeter, mImagHeight)
                    AppClass.SetLayoutWidth(mImgGoldmeter, mImagHeight)
                    AppClass.SetLayoutWidth(mImgOilmeter, mImagHeight)
                    AppClass.SetLayoutHeight(mTxtDollarMeterView, mYHeight)
                    AppClass.SetLayoutHeight(mTxtGoldMeterView, mYHeight)
                    AppClass.SetLayoutHeight(mTxtOilMeterView, mYHeight)
                    AppClass.SetLayoutHeight(mSpeedViewdollarx, mSpeedHeight)
                    AppClass.SetLayoutHeight(mSpeedViewgoldx, mSpeedHeight)
                    AppClass.SetLayoutHeight(mSpeedViewoilx, mSpeedHeight)

                    // The 1.15 factor turns a height of 100 into a top margin of 115.
                    mYHeight = (mYHeight * 1.15f).toInt()
                    // The cast requires imageViewX's parent to be a ConstraintLayout. setMargins
                    // changes the params in place, so requestLayout is needed for the new margin
                    // to take effect.
                    val params = mTxtDollarMeterView.getLayoutParams() as ConstraintLayout.LayoutParams
                    // Sets the top margin
                    params.setMargins(0,mYHeight , 0, 0)
                    mTxtDollarMeterView.requestLayout()

                    val paramsGold = mTxtGoldMeterView.getLayoutParams() as ConstraintLayout.LayoutParams
                    // Sets the top margin
                    paramsGold.setMargins(0,mYHeight , 0, 0)
                    mTxtGoldMeterView.requestLayout()

                    val paramsOil = mTxtOilMeterView.getLayoutParams() as ConstraintLayout.LayoutParams
                    // Sets the top margin
                    paramsOil.setMargins(0,mYHeight , 0, 0)
                    mTxtOilMeterView.requestLayout()
                }
            })

            mSpeedViewdollarx.getSections().get(0).setColor(Color.TRANSPARENT)
            mSpeedViewdollarx.getSections().get(1).setColor(Color.TRANSPARENT)
            mSpeedViewdollarx.getSections().get(2).setColor(Color.TRANSPARENT)
            mSpeedViewgoldx.getSections().get(0).setColor(Color.TRANSPARENT)
            mSpeedViewgoldx.getSections().get(1).setColor(Color.TRANSPARENT)
            mSpeedViewgoldx.getSections().get(2).setColor(Color.TRANSPARENT)
            mSpeedViewoilx.getSections().get(0).setColor(Color.TRANSPARENT)
            mSpeedViewoilx.getSections().get(1).setColor(Color.TRANSPARENT)
            mSpeedViewoilx.getSections().get(2).setColor(Color.TRANSPARENT)
            // Parks every needle at the middle of the dial while data is missing or loading.
            mSpeedView.speedTo(50f, 800)
            mSpeedViewdollarx.speedTo(50f, 800)
            mSpeedViewgoldx.speedTo(50f, 800)
            mSpeedViewoilx.speedTo(50f, 800)
            // The cached DB_DATA string; a null or empty value means nothing is cached, and the
            // loading dialog is shown.
            var getData = AppClass.sharedPref.getString("DB_DATA", "");
            if (getData.equals("") || getData==null){
                Log.e("GETDATANOT",":"+"");
                dialog.setTitle("Loading")
                dialog.setMessage("please wait.")
                dialog.show()
            }else{
                // Cached data is applied straight away and the spinner is hidden, so no dialog is
                // shown.
                AppClass.CallDataSet(getData)
                mProgressBar.visibility =  View.GONE
                Log.e("GETDATA",":"+getData);
            }
            // Handler() binds to the looper of the thread running initView, so the zero-delay post
            // runs after onCreateView has returned. FNG runs only when the app is in the
            // foreground and AppClass reports a connection; otherwise ReCallFNG runs.
            Handler = Handler()
            Runnable =object : Runnable {
                override fun run() {
                    if (!AppClass.APP_BACKGROUND && AppClass.INTERNET_CONNECTED) {
                        AppClass.FNG()
                    } else {
                        AppClass.ReCallFNG()
                    }
                }
            }
            Handler.postDelayed(Runnable,  0)
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Clicks inside AppClass.mMultipleTime milliseconds of the last accepted click are dropped.
     * With a window of 1000, clicks at 5000 and 5600 would accept only the first.
     */
    override fun onClick(v: View?) {
        try {
            if (SystemClock.elapsedRealtime() - mLastClickTime < AppClass.mMultipleTime) {
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            // The help text comes from the processInfo string resource and opens below the icon.
            if (v == mImgHelp) {
                val mMsg: String = resources.getString(R.string.processInfo)
                ToolTipShow(mImgHelp, mMsg, Gravity.BOTTOM)
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Builds a white tooltip with black text that closes on an outside touch or on a click. It
     * keeps the instance in ToolTipViews and sets the flag before show(), and the dismiss listener
     * resets the flag. Any exception is printed and no tooltip appears.
     */
    private fun ToolTipShow(anchorView: View, msg: String, gravity: Int) {
        try {
            var tooltip = Tooltip.Builder(anchorView)
                    .setText(msg)
                    .setCancelable(true)
                    .setDismissOnClick(true)
                    .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white))
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
                    .setCornerRadius(resources.getDimension(R.dimen._3dp))
                    .setGravity(gravity)
                    .setOnDismissListener(object : OnDismissListener {
                        override fun onDismiss() {
                            ToolTip = false
                        }
                    })
                    .build();
            ToolTipViews = tooltip
            ToolTip = true
            tooltip.show();
        } catch (e: Exception) {
            print(e)
        }
    }
}
