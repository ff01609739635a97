package com.galroto.fearandgreedheatwave

import java.io.Serializable

/**
 * Set1Total is lateinit, so reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
class BasketModel : Serializable {
    lateinit var Set1Total: String
}
