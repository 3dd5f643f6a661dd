package com.alnovia.aicymanager.briefing

/**
 * What the briefing does when the user switches an app's cards on or off.
 */
object BriefingManager {
    val appSwitch = AppSwitch

    object AppSwitch {
        /**
         * Switching an app off drops its cards and tells the listeners.
         */
        suspend fun setAppSwitch(pkg: String, isOpen: Boolean) = PackageStateCollector.emit(pkg to isOpen)
    }
}
