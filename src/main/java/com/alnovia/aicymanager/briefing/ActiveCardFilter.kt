/*
 * Returns true for cards that are inactive or whose package BriefingCache reports as closed.
 */
package com.alnovia.aicymanager.briefing

object ActiveCardFilter : Function1<BizCardInfo, Boolean> {
    override fun invoke(it: BizCardInfo): Boolean {
        return BriefingCache.isPkgClose(it.pkg) || !it.isActive
    }
}
