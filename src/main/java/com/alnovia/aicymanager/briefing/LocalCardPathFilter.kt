/*
 * Returns true only for locally added cards whose path equals the given path.
 */
package com.alnovia.aicymanager.briefing

class LocalCardPathFilter(private val path: String) : Function1<BizCardInfo, Boolean> {
    override fun invoke(it: BizCardInfo): Boolean {
        return it.isLocalAdd && it.path == path
    }

}
