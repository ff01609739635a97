package com.galroto.fearandgreedheatwave

import java.io.Serializable

/**
 * set1Total is lateinit, so reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
class BasketModel : Serializable {
    lateinit var set1Total: String
}
