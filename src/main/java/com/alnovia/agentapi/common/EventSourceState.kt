/*
 * Pairs an OkHttp EventSource with an isCancel flag that cancel() does not change.
 */
package com.alnovia.agentapi.common

import okhttp3.sse.EventSource

class EventSourceState(
    var eventSource: EventSource,
) {
    var isCancel: Boolean = false

    fun cancel() {
        eventSource?.cancel()
    }
}
