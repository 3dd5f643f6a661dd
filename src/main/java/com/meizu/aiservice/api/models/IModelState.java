/*
 * Named result codes for a model update check: failure, no update, or updatable locally or
 * remotely.
 */
package com.meizu.aiservice.api.models;

public class IModelState {
    public static final int CHECK_UPDATE_FAIL = -1;
    public static final int CHECK_UPDATE_NO_UPDATE = 0;
    public static final int CHECK_UPDATE_LOCAL_UPDATABLE = 1;
    public static final int CHECK_UPDATE_REMOTE_UPDATABLE = 2;
}
