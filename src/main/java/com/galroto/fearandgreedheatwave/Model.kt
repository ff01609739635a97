/*
 * A serializable record of a name, a key, a current value and three lists of doubles.
 */
package com.galroto.fearandgreedheatwave

import java.io.Serializable

class Model : Serializable {
    lateinit var Cur_Name: String
    var cur_Value: Double = 0.0
    lateinit var KeyName: String
    var D_Value = ArrayList<Double>()
    var W_Value = ArrayList<Double>()
    var M_Value = ArrayList<Double>()
}
