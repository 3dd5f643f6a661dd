package com.alnovia.aicymanager.briefing

object BriefingConstants {
    /**
     * The built-in briefing configuration (BriefingConfig as JSON) in the app's assets.
     */
    const val FILE_NAME = "briefing_config.json"
}
