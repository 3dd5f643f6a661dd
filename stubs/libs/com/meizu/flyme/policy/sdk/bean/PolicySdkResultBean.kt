// Stand-in for the policy SDK's result (com.meizu.flyme.policy.sdk, outside code, not served).
package com.meizu.flyme.policy.sdk.bean

/**
 * code 0 is success. policyNewest: the agreed version of the policy is its newest; policyRegrantFlag: a
 * version agreed earlier was replaced, so the user must agree again; policyData: the document's address.
 */
class PolicySdkResultBean(
    val code: Int,
    val policyNewest: Boolean = false,
    val policyRegrantFlag: Boolean = false,
    val versionDesc: String? = null,
    val policyData: String? = null
)
