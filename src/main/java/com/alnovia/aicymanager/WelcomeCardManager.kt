/*
 * Stores a one-time flag in preferences through SPUtils. canShow stays true until setShown saves
 * the flag, and clear deletes it so the card can show again.
 */
package com.alnovia.aicymanager

import com.alnovia.aicymanager.utils.SPUtils

object WelcomeCardManager {
    private const val KEY_WELCOME_CARD_SHOWN = "key_welcome_card_shown"

    fun setShown() {
        SPUtils.putBoolean(AicyManagerApplication.application, KEY_WELCOME_CARD_SHOWN, true)
    }

    fun canShow(): Boolean {
        return !SPUtils.getBoolean(AicyManagerApplication.application, KEY_WELCOME_CARD_SHOWN, false)
    }

    fun clear() {
        SPUtils.remove(AicyManagerApplication.application, KEY_WELCOME_CARD_SHOWN)
    }
}
