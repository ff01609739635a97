/*
 * Shows a fear-and-greed style reading for three groups of markets (currencies, commodities and
 * indices), each in a panel chosen through a spinner. onCreateView inflates the layout, and
 * initView binds the views and wires the spinner and click handlers. It then applies the data set
 * stored under "DB_DATA4" through AppClass.CallDataSet2, once at once and once more from a
 * zero-delay Handler post. The per-market text and image views live in the companion object, so
 * the static SetValue can fill them from a list of doubles with no fragment reference, but only
 * after initView has bound them. Each double becomes a label, an icon with padding and a border
 * drawable through three parallel range tables that share the same band edges.
 */
package com.galroto.fearandgreedheatwave.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.galroto.fearandgreedheatwave.Activity.MainActivity
import com.galroto.fearandgreedheatwave.Application.AppClass
import com.galroto.fearandgreedheatwave.R

/**
 * Implements View.OnClickListener itself, so one onClick serves the spinner row and both mode
 * labels, telling them apart by comparing against the bound views.
 */
class SecondFragment : Fragment(), View.OnClickListener {
    /**
     * Host activity captured in initView; it is the context for the spinner adapter and for dp
     * conversion in onClick.
     */
    private lateinit var mActivity: Activity
    /**
     * The two horizontal scrollers are shown one at a time; onClick swaps which one is visible.
     */
    private lateinit var scrOptimism: HorizontalScrollView
    private lateinit var scrPessimism: HorizontalScrollView
    /**
     * The bar and the two end icons are redrawn together in onClick, so the bar art and the icons
     * match the chosen mode.
     */
    private lateinit var imgBar: ImageView
    private lateinit var imgCurLeft: ImageView
    private lateinit var imgCurRight: ImageView
    private lateinit var lnSpinner: LinearLayout
    /**
     * Panels for the three market groups; each spinner selection leaves one of them VISIBLE and
     * the other two GONE.
     */
    private lateinit var lnCurrencies: LinearLayout
    private lateinit var lnCommodities: LinearLayout
    private lateinit var lnIndices: LinearLayout
    private lateinit var spinner: Spinner
    private lateinit var tvOptimism: TextView
    private lateinit var tvPessimism: TextView


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would give the view two parents.
        val view = inflater.inflate(R.layout.fragment_second, container, false)
        // Views must be bound before the view is returned, since the posted runnable and SetValue
        // rely on the companion fields set during this call.
        initView(view)
        return view
    }

    private fun initView(view: View) {
        // Any exception in this body, for example a null activity hitting the !! below, is caught
        // and printed. Every field not yet assigned stays uninitialized, and later access to such
        // a lateinit field throws UninitializedPropertyAccessException.
        try {
            // Captured once so that later clicks can convert dp without asking for the activity
            // again.
            mActivity = activity!!
            scrOptimism = view.findViewById(R.id.scr_optimism)
            scrPessimism = view.findViewById(R.id.scr_pessimism)
            imgBar = view.findViewById(R.id.img_bar)
            imgCurLeft = view.findViewById(R.id.img_cur_left)
            imgCurRight = view.findViewById(R.id.img_cur_right)
            lnSpinner = view.findViewById(R.id.ln_spinner)
            lnCurrencies = view.findViewById(R.id.ln_currencies)
            lnCommodities = view.findViewById(R.id.ln_commodities)
            lnIndices = view.findViewById(R.id.ln_indices)
            spinner = view.findViewById(R.id.spinner)
            tvOptimism = view.findViewById(R.id.tv_optimism)
            tvPessimism = view.findViewById(R.id.tv_pessimism)
            // These assignments overwrite the companion-level views, so whichever instance ran
            // initView last is the one SetValue updates.
            mTxtUSDValue = view.findViewById<TextView>(R.id.tv_usd_status)
            mTxtEURValue = view.findViewById<TextView>(R.id.tv_eur_status)
            mTxtGBPValue = view.findViewById<TextView>(R.id.tv_gbp_status)
            mTxtJPYValue = view.findViewById<TextView>(R.id.tv_jpy_status)
            mTxtCHFValue = view.findViewById<TextView>(R.id.tv_chf_status)
            mTxtCADValue = view.findViewById<TextView>(R.id.tv_cad_status)
            mTxtNZDValue = view.findViewById<TextView>(R.id.tv_nzd_status)
            mTxtAUDValue = view.findViewById<TextView>(R.id.tv_aud_status)
            mImgUSDValue = view.findViewById<ImageView>(R.id.img_usd_status)
            mImgEURValue = view.findViewById<ImageView>(R.id.img_eur_status)
            mImgGBPValue = view.findViewById<ImageView>(R.id.img_gbp_status)
            mImgJPYValue = view.findViewById<ImageView>(R.id.img_jpy_status)
            mImgCHFValue = view.findViewById<ImageView>(R.id.img_chf_status)
            mImgCADValue = view.findViewById<ImageView>(R.id.img_cad_status)
            mImgNZDValue = view.findViewById<ImageView>(R.id.img_nzd_status)
            mImgAUDValue = view.findViewById<ImageView>(R.id.img_aud_status)
            mTxtGoldValue = view.findViewById<TextView>(R.id.tv_gold_status)
            mTxtBRENTOILValue = view.findViewById<TextView>(R.id.tv_brent_oil_status)
            mTxtSILVERValue = view.findViewById<TextView>(R.id.tv_silver_status)
            mTxtPALLADIUMValue = view.findViewById<TextView>(R.id.tv_palladium_status)
            mTxtPLATINUMValue = view.findViewById<TextView>(R.id.tv_platinum_status)
            mTxtCOPPERValue = view.findViewById<TextView>(R.id.tv_copper_status)
            mTxtSOYBEANValue = view.findViewById<TextView>(R.id.tv_soybean_status)
            mTxtWHEATValue = view.findViewById<TextView>(R.id.tv_wheat_status)
            mImgGoldValue = view.findViewById<ImageView>(R.id.img_gold_status)
            mImgBRENTOILValue = view.findViewById<ImageView>(R.id.img_brent_oil_status)
            mImgSILVERValue = view.findViewById<ImageView>(R.id.img_silver_status)
            mImgPALLADIUMValue = view.findViewById<ImageView>(R.id.img_palladium_status)
            mImgPLATINUMValue = view.findViewById<ImageView>(R.id.img_platinum_status)
            mImgCOPPERValue = view.findViewById<ImageView>(R.id.img_copper_status)
            mImgSOYBEANValue = view.findViewById<ImageView>(R.id.img_soybean_status)
            mImgWHEATValue = view.findViewById<ImageView>(R.id.img_wheat_status)
            mTxtUSTECH100Value = view.findViewById<TextView>(R.id.tv_us_tech100_status)
            mTxtDJ30Value = view.findViewById<TextView>(R.id.tv_dj30_status)
            mTxtSP500Value = view.findViewById<TextView>(R.id.tv_sp500_status)
            mTxtRUSSELL2000Value = view.findViewById<TextView>(R.id.tv_russell2000_status)
            mTxtFTSE100Value = view.findViewById<TextView>(R.id.tv_ftse100_status)
            mTxtNIKKEI225Value = view.findViewById<TextView>(R.id.tv_nikkei225_status)
            mTxtDAX30Value = view.findViewById<TextView>(R.id.tv_dax30_status)
            mTxtCHINAA50Value = view.findViewById<TextView>(R.id.tv_china_a50_status)
            mImgUSTECH100Value = view.findViewById<ImageView>(R.id.img_us_tech100_status)
            mImgDJ30Value = view.findViewById<ImageView>(R.id.img_dj30_status)
            mImgSP500Value = view.findViewById<ImageView>(R.id.img_sp500_status)
            mImgRUSSELL2000Value = view.findViewById<ImageView>(R.id.img_russell2000_status)
            mImgFTSE100Value = view.findViewById<ImageView>(R.id.img_ftse100_status)
            mImgNIKKEI225Value = view.findViewById<ImageView>(R.id.img_nikkei225_status)
            mImgDAX30Value = view.findViewById<ImageView>(R.id.img_dax30_status)
            mImgCHINAA50Value = view.findViewById<ImageView>(R.id.img_china_a50_status)
            // The order of the titles fixes the positions the listener below checks: 0 is
            // currencies, 1 is commodities and 2 is indices.
            val mSpinnerTitles =
                arrayOf(getString(R.string.currencies), getString(R.string.commodities), getString(R.string.indices))
            val adapter = ArrayAdapter(
                mActivity,
                R.layout.spinner_text, mSpinnerTitles
            )
            // The closed spinner draws its item with spinner_text, while the open list uses
            // simple_spinner_dropdown.
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown)
            spinner.setAdapter(adapter)
            spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position picks the single visible panel; a position outside 0..2 leaves
                    // visibility unchanged.
                    if (position == 0) {
                        lnCurrencies.setVisibility(View.VISIBLE)
                        lnCommodities.setVisibility(View.GONE)
                        lnIndices.setVisibility(View.GONE)
                    } else if (position == 1) {
                        lnCurrencies.setVisibility(View.GONE)
                        lnCommodities.setVisibility(View.VISIBLE)
                        lnIndices.setVisibility(View.GONE)
                    } else if (position == 2) {
                        lnCurrencies.setVisibility(View.GONE)
                        lnCommodities.setVisibility(View.GONE)
                        lnIndices.setVisibility(View.VISIBLE)
                    }
                }

                // With no selection, the current panel stays as it is.
                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            })
            // All three views share this fragment's onClick, which branches on which view was
            // tapped.
            lnSpinner.setOnClickListener(this)
            tvOptimism.setOnClickListener(this)
            tvPessimism.setOnClickListener(this)
            // The empty-string default means a missing key and a stored empty value are handled
            // the same way; both only log.
            val jsonString = AppClass.sharedPref.getString("DB_DATA4", "")
            // In Kotlin, null != "" is true, so the null check is what rejects a missing value,
            // and it smart-casts jsonString to String for the call.
            if (jsonString != "" && jsonString != null) {
                AppClass.CallDataSet2(jsonString)
            } else {
                Log.e("GETDATANOT", ":")
            }
            // Handler() binds to the looper of the calling thread, here the main thread running
            // onCreateView; the companion field is replaced each time a view is created.
            Handler = android.os.Handler()
            // Reapplies the stored data set when posted
            Runnable = java.lang.Runnable {
                val storedData = AppClass.sharedPref.getString("DB_DATA4", "")
                if (storedData != "" && storedData != null) {
                    AppClass.CallDataSet2(storedData)
                }
            }
            // A zero delay still defers the runnable to a later pass of the message queue, so the
            // stored data set is applied a second time after onCreateView has returned.
            Handler.postDelayed(Runnable, 0)
        } catch (e: Exception) {
            // The failure is only printed; the fragment still returns its view, possibly with only
            // some fields bound.
            print(e)
        }
    }

    /**
     * Reference equality against the bound fields decides the branch; a view that matches none of
     * them is ignored.
     */
    override fun onClick(view: View?) {
        if (view == lnSpinner) {
            // Forwarding the tap lets the whole row open the spinner dropdown, not just the
            // spinner widget.
            spinner.performClick()
        } else if (view == tvOptimism) {
            // Tapping tvOptimism shows img_bar2, img_cur5 on the left and the fear icon on the
            // right, then hides scrOptimism and shows scrPessimism.
            imgBar.setImageResource(R.drawable.img_bar2)
            imgCurLeft.setImageResource(R.drawable.img_cur5)
            imgCurRight.setImageResource(R.drawable.img_fear)
            // The 10dp padding matches what getImageId applies to img_fear; on a screen with
            // density 2.0, dpToPx gives 20px per side.
            imgCurRight.setPadding(dpToPx(mActivity, 10), dpToPx(mActivity, 10), dpToPx(mActivity, 10), dpToPx(mActivity, 10))
            scrOptimism.setVisibility(View.GONE)
            scrPessimism.setVisibility(View.VISIBLE)
        } else if (view == tvPessimism) {
            // Tapping tvPessimism restores img_bar, img_cur6 and the greed icon, and reverses
            // which scroller is visible.
            imgBar.setImageResource(R.drawable.img_bar)
            imgCurLeft.setImageResource(R.drawable.img_cur6)
            imgCurRight.setImageResource(R.drawable.img_greed)
            // This 3dp padding differs from the 10dp getImageId sets for img_greed, so the right
            // icon sits tighter here than a greed icon does in a market row.
            imgCurRight.setPadding(dpToPx(mActivity, 3), dpToPx(mActivity, 3), dpToPx(mActivity, 3), dpToPx(mActivity, 3))
            scrOptimism.setVisibility(View.VISIBLE)
            scrPessimism.setVisibility(View.GONE)
        }
    }

    companion object {
        /**
         * Companion views are static: every instance shares them and they outlive the fragment's
         * view, so SetValue always writes to the views bound by the last initView run.
         */
        private lateinit var mTxtUSDValue: TextView
        private lateinit var mTxtEURValue: TextView
        private lateinit var mTxtGBPValue: TextView
        private lateinit var mTxtJPYValue: TextView
        private lateinit var mTxtCHFValue: TextView
        private lateinit var mTxtCADValue: TextView
        private lateinit var mTxtNZDValue: TextView
        private lateinit var mTxtAUDValue: TextView
        private lateinit var mImgUSDValue: ImageView
        private lateinit var mImgEURValue: ImageView
        private lateinit var mImgGBPValue: ImageView
        private lateinit var mImgJPYValue: ImageView
        private lateinit var mImgCHFValue: ImageView
        private lateinit var mImgCADValue: ImageView
        private lateinit var mImgNZDValue: ImageView
        private lateinit var mImgAUDValue: ImageView
        private lateinit var mTxtGoldValue: TextView
        private lateinit var mTxtBRENTOILValue: TextView
        private lateinit var mTxtSILVERValue: TextView
        private lateinit var mTxtPALLADIUMValue: TextView
        private lateinit var mTxtPLATINUMValue: TextView
        private lateinit var mTxtCOPPERValue: TextView
        private lateinit var mTxtSOYBEANValue: TextView
        private lateinit var mTxtWHEATValue: TextView
        private lateinit var mImgGoldValue: ImageView
        private lateinit var mImgBRENTOILValue: ImageView
        private lateinit var mImgSILVERValue: ImageView
        private lateinit var mImgPALLADIUMValue: ImageView
        private lateinit var mImgPLATINUMValue: ImageView
        private lateinit var mImgCOPPERValue: ImageView
        private lateinit var mImgSOYBEANValue: ImageView
        private lateinit var mImgWHEATValue: ImageView
        private lateinit var mTxtUSTECH100Value: TextView
        private lateinit var mTxtDJ30Value: TextView
        private lateinit var mTxtSP500Value: TextView
        private lateinit var mTxtRUSSELL2000Value: TextView
        private lateinit var mTxtFTSE100Value: TextView
        private lateinit var mTxtNIKKEI225Value: TextView
        private lateinit var mTxtDAX30Value: TextView
        private lateinit var mTxtCHINAA50Value: TextView
        private lateinit var mImgUSTECH100Value: ImageView
        private lateinit var mImgDJ30Value: ImageView
        private lateinit var mImgSP500Value: ImageView
        private lateinit var mImgRUSSELL2000Value: ImageView
        private lateinit var mImgFTSE100Value: ImageView
        private lateinit var mImgNIKKEI225Value: ImageView
        private lateinit var mImgDAX30Value: ImageView
        private lateinit var mImgCHINAA50Value: ImageView

        /**
         * Assigned in initView; reading it before that throws, because it is lateinit.
         */
        lateinit var Handler: Handler

        /**
         * Holds the task posted in initView and is replaced, together with Handler, on each
         * initView run.
         */
        lateinit var Runnable: Runnable
        /**
         * Maps list positions to markets; indices 0..7 are the currencies in the order USD, EUR,
         * GBP, JPY, CHF, CAD, NZD, AUD. The list needs at least 26 entries. A shorter one throws
         * IndexOutOfBoundsException partway and the catch swallows it, so rows set before the bad
         * index show new data and the rest keep their old values.
         */
        fun SetValue(mCurrencyArrayList: ArrayList<Double>) {
            try {
                mTxtUSDValue.setText(getValue(mCurrencyArrayList[0]))
                mTxtEURValue.setText(getValue(mCurrencyArrayList[1]))
                mTxtGBPValue.setText(getValue(mCurrencyArrayList[2]))
                mTxtJPYValue.setText(getValue(mCurrencyArrayList[3]))
                mTxtCHFValue.setText(getValue(mCurrencyArrayList[4]))
                mTxtCADValue.setText(getValue(mCurrencyArrayList[5]))
                mTxtNZDValue.setText(getValue(mCurrencyArrayList[6]))
                mTxtAUDValue.setText(getValue(mCurrencyArrayList[7]))
                // getImageId also changes the padding of the view it receives, so it must be
                // passed the same view whose image is being set.
                mImgUSDValue.setImageResource(getImageId(mImgUSDValue, mCurrencyArrayList[0]))
                mImgEURValue.setImageResource(getImageId(mImgEURValue, mCurrencyArrayList[1]))
                mImgGBPValue.setImageResource(getImageId(mImgGBPValue, mCurrencyArrayList[2]))
                mImgJPYValue.setImageResource(getImageId(mImgJPYValue, mCurrencyArrayList[3]))
                mImgCHFValue.setImageResource(getImageId(mImgCHFValue, mCurrencyArrayList[4]))
                mImgCADValue.setImageResource(getImageId(mImgCADValue, mCurrencyArrayList[5]))
                mImgNZDValue.setImageResource(getImageId(mImgNZDValue, mCurrencyArrayList[6]))
                mImgAUDValue.setImageResource(getImageId(mImgAUDValue, mCurrencyArrayList[7]))

                // Borders use three coarser bands than the labels: for example, 3.5 gives the oil
                // border, 5.0 gold and 6.2 dollar.
                mImgUSDValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[0]))
                mImgEURValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[1]))
                mImgGBPValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[2]))
                mImgJPYValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[3]))
                mImgCHFValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[4]))
                mImgCADValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[5]))
                mImgNZDValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[6]))
                mImgAUDValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[7]))

                // Commodity slots are not contiguous: gold reads index 8, silver 13, Brent oil 14,
                // then palladium through wheat read 15..19.
                mTxtGoldValue.setText(getValue(mCurrencyArrayList[8]))
                mTxtBRENTOILValue.setText(getValue(mCurrencyArrayList[14]))
                mTxtSILVERValue.setText(getValue(mCurrencyArrayList[13]))
                mTxtPALLADIUMValue.setText(getValue(mCurrencyArrayList[15]))
                mTxtPLATINUMValue.setText(getValue(mCurrencyArrayList[16]))
                mTxtCOPPERValue.setText(getValue(mCurrencyArrayList[17]))
                mTxtSOYBEANValue.setText(getValue(mCurrencyArrayList[18]))
                mTxtWHEATValue.setText(getValue(mCurrencyArrayList[19]))

                mImgGoldValue.setImageResource(getImageId(mImgGoldValue, mCurrencyArrayList[8]))
                mImgBRENTOILValue.setImageResource(getImageId(mImgBRENTOILValue, mCurrencyArrayList[14]))
                mImgSILVERValue.setImageResource(getImageId(mImgSILVERValue, mCurrencyArrayList[13]))
                mImgPALLADIUMValue.setImageResource(getImageId(mImgPALLADIUMValue, mCurrencyArrayList[15]))
                mImgPLATINUMValue.setImageResource(getImageId(mImgPLATINUMValue, mCurrencyArrayList[16]))
                mImgCOPPERValue.setImageResource(getImageId(mImgCOPPERValue, mCurrencyArrayList[17]))
                mImgSOYBEANValue.setImageResource(getImageId(mImgSOYBEANValue, mCurrencyArrayList[18]))
                mImgWHEATValue.setImageResource(getImageId(mImgWHEATValue, mCurrencyArrayList[19]))

                mImgGoldValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[8]))
                mImgBRENTOILValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[14]))
                mImgSILVERValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[13]))
                mImgPALLADIUMValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[15]))
                mImgPLATINUMValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[16]))
                mImgCOPPERValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[17]))
                mImgSOYBEANValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[18]))
                mImgWHEATValue.setBackgroundResource(getBackGroudId(mCurrencyArrayList[19]))

                // Index slots: US tech 100 reads 11, SP500 reads 12, then DJ30 through China A50
                // read 20..25.
                mTxtUSTECH100Value.setText(getValue(mCurrencyArrayList[11]))
                mTxtDJ30Value.setText(getValue(mCurrencyArrayList[20]))
                mTxtSP500Value.setText(getValue(mCurrencyArrayList[12]))
                mTxtRUSSELL2000Value.setText(getValue(mCurrencyArrayList[21]))
                mTxtFTSE100Value.setText(getValue(mCurrencyArrayList[22]))
                mTxtNIKKEI225Value.setText(getValue(mCurrencyArrayList[23]))
                mTxtDAX30Value.setText(getValue(mCurrencyArrayList[24]))
                mTxtCHINAA50Value.setText(getValue(mCurrencyArrayList[25]))
                mImgUSTECH100Value.setImageResource(getImageId(mImgUSTECH100Value, mCurrencyArrayList[11]))
                mImgDJ30Value.setImageResource(getImageId(mImgDJ30Value, mCurrencyArrayList[20]))
                mImgSP500Value.setImageResource(getImageId(mImgSP500Value, mCurrencyArrayList[12]))
                mImgRUSSELL2000Value.setImageResource(getImageId(mImgRUSSELL2000Value, mCurrencyArrayList[21]))
                mImgFTSE100Value.setImageResource(getImageId(mImgFTSE100Value, mCurrencyArrayList[22]))
                mImgNIKKEI225Value.setImageResource(getImageId(mImgNIKKEI225Value, mCurrencyArrayList[23]))
                mImgDAX30Value.setImageResource(getImageId(mImgDAX30Value, mCurrencyArrayList[24]))
                mImgCHINAA50Value.setImageResource(getImageId(mImgCHINAA50Value, mCurrencyArrayList[25]))
                mImgUSTECH100Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[11]))
                mImgDJ30Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[20]))
                mImgSP500Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[12]))
                mImgRUSSELL2000Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[21]))
                mImgFTSE100Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[22]))
                mImgNIKKEI225Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[23]))
                mImgDAX30Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[24]))
                mImgCHINAA50Value.setBackgroundResource(getBackGroudId(mCurrencyArrayList[25]))
            } catch (e: Exception) {
                // This catch also covers SetValue running before any initView, when the unassigned
                // lateinit views throw.
                print(e)
            }
        }

        /**
         * Turns a reading on a 0..10 scale into one of thirteen labels, checking closed ranges in
         * order. Each band starts 0.01 above the previous upper edge. So a value in a gap such as
         * 2.005, a negative value, a value above 10 or NaN matches nothing and is returned as its
         * own text, e.g. "2.005". Example: 4.7 falls in 4.51..4.9 and gives "Pessimism".
         */
        fun getValue(d: Double): String {
            if (d in 0.0..2.0) {
                return "Fear"
            } else if (d in 2.01..2.8) {
                return "Panic"
            } else if (d in 2.81..3.3) {
                return "Anxiety"
            } else if (d in 3.31..3.8) {
                return "Denial"
            } else if (d in 3.81..4.5) {
                return "Concern"
            } else if (d in 4.51..4.9) {
                return "Pessimism"
            } else if (d in 4.91..5.5) {
                return "Optimism"
            } else if (d in 5.51..6.0) {
                return "Hope"
            } else if (d in 6.01..6.5) {
                return "Excitement"
            } else if (d in 6.51..7.2) {
                return "Thrill"
            } else if (d in 7.21..7.9) {
                return "Euphoria"
            } else if (d in 7.91..9.0) {
                return "Greed"
            } else if (d in 9.01..10.0) {
                return "Extreme"
            }
            return d.toString()
        }

        // Also adjusts the image padding to suit the chosen drawable
        fun getImageId(img: ImageView, d: Double): Int {
            // Uses the same band edges as getValue, so the label and the icon agree for any value.
            // Example: 7.5 lands in 7.21..7.9, the only band with 3dp padding, and returns
            // img_cur10; every other band sets 10dp. Pixel sizes come from
            // MainActivity.thisActivity's display metrics.
            if (d in 0.0..2.0) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_fear
            } else if (d in 2.01..2.8) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur1
            } else if (d in 2.81..3.3) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur2
            } else if (d in 3.31..3.8) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur3
            } else if (d in 3.81..4.5) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur4
            } else if (d in 4.51..4.9) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur5
            } else if (d in 4.91..5.5) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur6
            } else if (d in 5.51..6.0) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur7
            } else if (d in 6.01..6.5) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur8
            } else if (d in 6.51..7.2) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur9
            } else if (d in 7.21..7.9) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 3), dpToPx(MainActivity.thisActivity, 3), dpToPx(
                        MainActivity.thisActivity, 3
                    ), dpToPx(MainActivity.thisActivity, 3)
                )
                return R.drawable.img_cur10
            } else if (d in 7.91..9.0) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_greed
            } else if (d in 9.01..10.0) {
                img.setPadding(
                    dpToPx(MainActivity.thisActivity, 10), dpToPx(MainActivity.thisActivity, 10), dpToPx(
                        MainActivity.thisActivity, 10
                    ), dpToPx(MainActivity.thisActivity, 10)
                )
                return R.drawable.img_cur11
            }
            // When no band matches, the padding is left as it was and 0 is returned, which is not
            // a valid resource id.
            return 0
        }

        /**
         * Converts dp to pixels using the device density and truncates toward zero: 10dp at
         * density 2.0 is 20px, and 3dp at density 1.5 is 4.5, which becomes 4.
         */
        fun dpToPx(context: Context, sizeInDP: Int): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                sizeInDP.toFloat(),
                context.resources.displayMetrics
            ).toInt()
        }

        /**
         * Groups the same thirteen bands into three borders: up to 3.8 gives oil, 3.81..6.0 gold
         * and 6.01..10.0 dollar. Values in a gap or out of range return 0, as in getImageId.
         */
        fun getBackGroudId(d: Double): Int {
            if (d in 0.0..2.0) {
                return R.drawable.border_currency_oil
            } else if (d in 2.01..2.8) {
                return R.drawable.border_currency_oil
            } else if (d in 2.81..3.3) {
                return R.drawable.border_currency_oil
            } else if (d in 3.31..3.8) {
                return R.drawable.border_currency_oil
            } else if (d in 3.81..4.5) {
                // The border turns gold from 3.81, the start of the "Concern" band in getValue.
                return R.drawable.border_currency_gold
            } else if (d in 4.51..4.9) {
                return R.drawable.border_currency_gold
            } else if (d in 4.91..5.5) {
                return R.drawable.border_currency_gold
            } else if (d in 5.51..6.0) {
                return R.drawable.border_currency_gold
            } else if (d in 6.01..6.5) {
                // The dollar border starts at 6.01, the "Excitement" band, and covers every band
                // above it up to 10.0.
                return R.drawable.border_currency_dollar
            } else if (d in 6.51..7.2) {
                return R.drawable.border_currency_dollar
            } else if (d in 7.21..7.9) {
                return R.drawable.border_currency_dollar
            } else if (d in 7.91..9.0) {
                return R.drawable.border_currency_dollar
            } else if (d in 9.01..10.0) {
                return R.drawable.border_currency_dollar
            }
            return 0
        }
    }
}
