/*
 * Holds two string keys, a setup key and an is_first key.
 */
package com.alnovia.aicymanager

object Constant {
    const val KEY_SET_UP = "com.alnovia.aicymanager.setup"
    const val KEY_IS_FIRST = "is_first"
}
