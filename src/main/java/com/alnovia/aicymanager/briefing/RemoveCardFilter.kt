/*
 * Returns true only for cards whose pkg exactly equals the given package name.
 */
package com.alnovia.aicymanager.briefing

class RemoveCardFilter(private val pkg: String) : Function1<BizCardInfo, Boolean> {
    override fun invoke(it: BizCardInfo): Boolean {
        return it.pkg == pkg
    }

}
