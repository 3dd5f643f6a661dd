/*
 * Builds a callback that hands each ready BriefingGroup, with captured cards and refresh time, to
 * BriefingTrigger.onDataReady.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context

private fun briefingGroupReadyHandler(
    hashSet: HashSet<BizCardInfo>,
    inRefreshTime: Long,
    context: Lazy<Context>
) =
    handler@{ briefingGroup: BriefingGroup ->
        BriefingTrigger.onDataReady(context.value, hashSet, briefingGroup, inRefreshTime)
    }
