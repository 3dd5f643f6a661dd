/*
 * Declares a suspending source of location details whose entries may be null.
 */
package com.alnovia.aicymanager.lib.alphame

interface ILocation {
    /**
     * 位置信息，元素可能为null
     */
    suspend fun getLocationInfo(): Array<String?>?
}
