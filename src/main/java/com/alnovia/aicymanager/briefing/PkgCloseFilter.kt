/*
 * Predicate that is true for cards whose package is switched off.
 */
package com.alnovia.aicymanager.briefing

private val pkgCloseFilter = filter@{ it: BizCardInfo -> BriefingCache.isPkgClose(it.pkg) }
