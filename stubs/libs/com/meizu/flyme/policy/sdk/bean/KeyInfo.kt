// Stand-in for the policy SDK's key info of a data-deletion entry (com.meizu.flyme.policy.sdk, outside code, not served).
package com.meizu.flyme.policy.sdk.bean

data class KeyInfo(
    val packageName: String,
    val versionCode: String,
    val targetSdkVersion: String,
    val manifestMetaData: String
)
