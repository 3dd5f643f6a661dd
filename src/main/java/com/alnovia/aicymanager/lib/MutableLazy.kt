/*
 * Property delegate that computes its value on first read, caches it, and lets a later assignment
 * replace the cached value.
 */
package com.alnovia.aicymanager.lib

import kotlin.reflect.KProperty

class MutableLazy<T>(val init: () -> T) {
    /**
     * Cached value; null means not yet computed, so assigning null makes the next read call init
     * again.
     */
    var real: T? = null

    /**
     * getter，只生效一次
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Elvis falls back to init only when real is null; if init itself returns null, it runs
        // again on every read.
        return real ?: init().also { real = it }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        real = value
    }
}
