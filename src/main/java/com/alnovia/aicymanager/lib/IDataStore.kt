/*
 * Declares keyed string reads with a fallback default, and writes whose debounce flag defaults to
 * true.
 */
package com.alnovia.aicymanager.lib

interface IDataStore {
    fun getData(key: String, defaultValue: String? = null): String?
    fun editData(key: String, value: String?, debounce: Boolean = true)
}
