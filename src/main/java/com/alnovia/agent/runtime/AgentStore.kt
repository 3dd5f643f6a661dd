/*
 * Persists app flags in the app's private SharedPreferences file, which is named after the
 * package. Each update key holds an int state (NORMAL 0, UPDATE_FORCE 1, UPDATE_TIP 2) and a
 * companion string stored under the key plus "_TEXT". getUpdateForceKey scans UPDATE_KEY for
 * forced entries, and agreeUpdateForce resets each of them to NORMAL. Every write uses commit, so
 * it finishes before the call returns.
 */
package com.alnovia.agent.runtime

import android.content.Context
import android.content.SharedPreferences

class AgentStore(val context: Context) {

    fun getUpdateForceKey(): List<String> {
        // The result keeps UPDATE_KEY order: if only UP_UPDATE holds 1, the result is
        // ["UP_UPDATE"].
        return UPDATE_KEY.mapNotNull {
            if (isUpdateForce(it)) it else null
        }
    }

    fun isUpdateForce(): Boolean =getUpdateForceKey().isNotEmpty()

    fun isUpdateForce(key:String): Boolean =UPDATE_FORCE == getIntValue(key)

    fun isUpdateTip(key:String): Boolean =UPDATE_TIP == getIntValue(key)

    /**
     * Opened lazily on first access; it stays null when applicationContext is null, and every
     * accessor then returns its default.
     */
    private val dataStore by lazy {
        context.applicationContext?.getSharedPreferences(
            context.applicationContext?.packageName,
            Context.MODE_PRIVATE
        )
    }

    fun getIntValue(key: String,defaultValue:Int= NORMAL): Int {
        return dataStore?.getInt(key, defaultValue)?:defaultValue
    }

    fun setIntValue(key: String,value: Int){
        dataStore?.edit()?.apply{
            putInt(key, value)
        }?.commit()
    }

    fun getStringValue(key: String,defaultValue:String?=null): String? {
        return dataStore?.getString(key,defaultValue)?: defaultValue
    }

    fun setStringValue(key: String,value: String?){
        dataStore?.edit()?.apply{
            putString(key, value)
        }?.commit()
    }

    /**
     * For example, "UP_UPDATE" becomes "UP_UPDATE_TEXT".
     */
    fun getTextKey(codeKey:String):String{
        return "$codeKey$TEXT"
    }

    fun getUpdateText(key:String):String?{
        return getStringValue(getTextKey(key))
    }

    /**
     * Code and text are written in two separate commits, so they are not saved atomically.
     */
    fun setUpdateCodeTextValue(key:String,code:Int,text:String?=null){
        setIntValue(key, code)
        setStringValue(getTextKey(key),text)
    }

    fun agreeUpdateForce(){
        getUpdateForceKey().forEach {
            // The text defaults to null, and putString with null removes the stored text.
            setUpdateCodeTextValue(it, NORMAL)
        }
    }

    fun isAiCall():Boolean{
        // An unset flag reads as true.
        return dataStore?.getBoolean(AI_CALL_KEY, true)?:true
    }

    fun setAiCall(value: Boolean){
        dataStore?.edit()?.apply{
            putBoolean(AI_CALL_KEY, value)
        }?.commit()
    }

    /**
     * 是否同意隐私权协议
     */
    fun hasAgreePrivacy(): Boolean {
        return dataStore?.getBoolean(PRIVACY_KEY, false)?:false
    }

    fun agreePrivacy(agree: Boolean) {
        dataStore?.edit()?.apply {
            putBoolean(PRIVACY_KEY, agree)
        }?.commit()
    }

    companion object {
        public val PRIVACY_KEY = "PRIVACY_KEY"
        public val UP_UPDATE = "UP_UPDATE"
        public val AI_UP_UPDATE = "AI_UP_UPDATE"
        public val AI_CALL_KEY = "AI_CALL"
        public val PRIVACY_UPDATE = "PRIVACY_UPDATE"
        public val TEXT = "_TEXT"
        public val NORMAL = 0
        public val UPDATE_FORCE = 1
        public val UPDATE_TIP = 2

        val UPDATE_KEY = arrayOf(
            PRIVACY_UPDATE,
            UP_UPDATE,
            AI_UP_UPDATE,

        )
    }
}
