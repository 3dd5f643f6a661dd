package com.meizu.aiservice.api.callback;

/**
 * Plain in-process callback with one value, used where an action hands its unwrapped result on.
 */
public interface Callback0<T> {
    void onCall(T value);
}
