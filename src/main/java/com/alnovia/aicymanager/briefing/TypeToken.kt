/*
 * Reusable Gson type token for lists of BizCardInfo.
 */
package com.alnovia.aicymanager.briefing

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

val type_list_cardinfo by lazy { object : TypeToken<ArrayList<BizCardInfo>>() {} }
