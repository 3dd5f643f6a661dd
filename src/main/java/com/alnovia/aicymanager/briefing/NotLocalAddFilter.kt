/*
 * Returns true for cards whose isLocalAdd flag equals false.
 */
package com.alnovia.aicymanager.briefing

object NotLocalAddFilter : Function1<BizCardInfo, Boolean> {
    override fun invoke(it: BizCardInfo): Boolean {
        return it.isLocalAdd == false
    }
}
