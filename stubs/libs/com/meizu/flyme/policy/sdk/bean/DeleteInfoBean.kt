// Stand-in for the policy SDK's data-deletion entry (com.meizu.flyme.policy.sdk, outside code, not served).
package com.meizu.flyme.policy.sdk.bean

data class DeleteInfoBean(val serviceId: String, val idType: String, val keyInfo: String)
