/*
 * Suspending wrapper that passes the map to BriefingNet.getWidgetData and returns its result.
 */
package com.alnovia.aicymanager.briefing

suspend fun refreshAllResult(map: HashMap<String, String>) = BriefingNet.getWidgetData(map)
