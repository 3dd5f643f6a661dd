/*
 * Stores and reads a single persisted boolean through SPUtils; isAgreePolicy stays false until
 * agreePolicy has been called once.
 */
package com.alnovia.aicymanager.utils

import com.alnovia.aicymanager.AicyManagerApplication

class CtaUtil {

    fun agreePolicy() {
        SPUtils.putBoolean(AicyManagerApplication.application, KEY_POLICY_AGREE, true)
    }

    fun isAgreePolicy() =
        SPUtils.getBoolean(AicyManagerApplication.application, KEY_POLICY_AGREE, false)

    companion object {
        const val KEY_POLICY_AGREE = "key_policy_agree"
    }

}
