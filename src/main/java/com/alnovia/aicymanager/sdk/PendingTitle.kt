/*
 * Pairs a capsule title with the PendingIntent that getCapsule built for it.
 */
package com.alnovia.aicymanager.sdk

import android.app.PendingIntent

data class PendingTitle(
    val title: String,
    val pendingIntent: PendingIntent
)
