package com.meizu.common.alphame;

/**
 * The binder a client of AlphaMe hands the service for its answers and actions.
 */
public abstract class AlphaMeClientNative extends IAlphaMeClient.Stub {
}
