// Stand-in for the policy SDK's service configuration entry (com.meizu.flyme.policy.sdk, outside code, not served),
// read from JSON.
package com.meizu.flyme.policy.sdk.bean;

public class PolicyServiceConfigBean {
    private long serviceId;
    private String businessType;
    /** The kinds of id the service keeps, joined with "&", e.g. "oaid&imei". */
    private String idType;

    public long getServiceId() {
        return serviceId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getIdType() {
        return idType;
    }
}
