/*
 * Maps Android permission names and permission-group names to readable labels taken from the SDK's
 * string resources, so a caller can show a name for a permission key. getPolicyModifyPerKey calls
 * getPolicyModifyPermissionMap on every lookup, which builds the whole map again from the given
 * Context, so the labels follow that Context's current resources. Some labels are shared: each
 * group constant uses the same string as its write or read permission. Coarse location, background
 * location and the location group also share one label, while fine location has its own.
 */
package com.meizu.flyme.policy.sdk.util

import android.content.Context
import com.meizu.flyme.policy.sdk.R

object PolicySdkPermissionManifestUtils {
    /**
     * Group names are keys in the same map as single permissions, so a caller may pass either form
     * to the lookup.
     */
    const val LOCATION_GROUP = "android.permission-group.LOCATION"
    const val CALENDAR_GROUP = "android.permission-group.CALENDAR"
    const val CALL_LOG_GROUP = "android.permission-group.CALL_LOG"
    const val CONTACTS_GROUP = "android.permission-group.CONTACTS"
    const val MICROPHONE_GROUP = "android.permission-group.MICROPHONE"
    const val READ_MEDIA_AURAL_GROUP = "android.permission-group.READ_MEDIA_AURAL"
    const val READ_MEDIA_VISUAL_GROUP = "android.permission-group.READ_MEDIA_VISUAL"


    /**
     * Lookup is exact string equality, so these values must match the platform permission names
     * character for character.
     */
    const val READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"

    const val ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"

    /**
     * Fine location is the only location key with its own label; the other three location keys
     * share one.
     */
    const val ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"

    const val ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION"


    const val ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION"

    const val WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"

    const val WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG"

    const val WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"

    const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"

    const val ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION"

    const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"

    const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"

    const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"

    /**
     * Example: "android.permission.RECORD_AUDIO" returns the record-audio label, while
     * "android.permission.CAMERA" is not a key, so that same string comes back unchanged. A null
     * is never returned.
     */
    fun getPolicyModifyPerKey(context: Context, permissionKey: String): String {
        return getPolicyModifyPermissionMap(context)[permissionKey] ?: permissionKey
    }

    /**
     * Resolves all 20 strings on each call, including single lookups; every key is distinct, so no
     * put replaces an earlier one.
     */
    fun getPolicyModifyPermissionMap(context: Context): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put(
                READ_PHONE_STATE,
                context.getString(R.string.policy_sdk_permission_read_phone_state)
            )
            put(
                ACCESS_COARSE_LOCATION,
                context.getString(R.string.policy_sdk_permission_location)
            )
            put(
                ACCESS_FINE_LOCATION,
                context.getString(R.string.policy_sdk_permission_fine_location)
            )
            // Background location gets the general location label rather than a label of its own.
            put(
                ACCESS_BACKGROUND_LOCATION,
                context.getString(R.string.policy_sdk_permission_location)
            )

            put(
                LOCATION_GROUP,
                context.getString(R.string.policy_sdk_permission_location)
            )
            put(
                ACTIVITY_RECOGNITION,
                context.getString(R.string.policy_sdk_permission_activity_recognition)
            )
            put(
                WRITE_CALENDAR,
                context.getString(R.string.policy_sdk_permission_write_calendar)
            )
            put(
                CALENDAR_GROUP,
                context.getString(R.string.policy_sdk_permission_write_calendar)
            )
            put(
                WRITE_CALL_LOG,
                context.getString(R.string.policy_sdk_permission_write_call_log)
            )
            put(
                CALL_LOG_GROUP,
                context.getString(R.string.policy_sdk_permission_write_call_log)
            )
            put(
                WRITE_CONTACTS,
                context.getString(R.string.policy_sdk_permission_write_contacts)
            )
            put(
                CONTACTS_GROUP,
                context.getString(R.string.policy_sdk_permission_write_contacts)
            )
            put(
                RECORD_AUDIO,
                context.getString(R.string.policy_sdk_permission_record_audio)
            )
            put(
                MICROPHONE_GROUP,
                context.getString(R.string.policy_sdk_permission_record_audio)
            )
            put(
                ACCESS_MEDIA_LOCATION,
                context.getString(R.string.policy_sdk_permission_access_media_location)
            )
            put(
                READ_MEDIA_AUDIO,
                context.getString(R.string.policy_sdk_permission_read_media_audio)
            )
            put(
                READ_MEDIA_AURAL_GROUP,
                context.getString(R.string.policy_sdk_permission_read_media_audio)
            )
            // Images, video and the visual-media group all resolve to one media label, while audio
            // uses a separate one.
            put(
                READ_MEDIA_IMAGES,
                context.getString(R.string.policy_sdk_permission_read_media)
            )
            put(
                READ_MEDIA_VIDEO,
                context.getString(R.string.policy_sdk_permission_read_media)
            )
            put(
                READ_MEDIA_VISUAL_GROUP,
                context.getString(R.string.policy_sdk_permission_read_media)
            )
        }
    }
}
