/*
 * A FIFO queue backed by a LinkedList. add and offer drop elements from the head until the size is
 * below max, so the oldest entries go first.
 */
package com.alnovia.aicymanager.lib

import java.util.LinkedList
import java.util.Queue

class ArrayQueue<T>(
    val max: Int, private val proxy: LinkedList<T> = LinkedList()
) : Queue<T> by proxy {
    override fun add(element: T): Boolean {
        // The loop, rather than a single poll, also trims a proxy that was passed in already
        // holding max or more elements.
        while (this.size >= max) {
            poll()
        }
        return proxy.add(element)
    }

    override fun offer(e: T): Boolean {
        while (this.size >= max) {
            poll()
        }
        return proxy.offer(e)
    }

    /**
     * Each element goes through add, so eviction still applies. The result is true if any add
     * succeeded.
     */
    override fun addAll(elements: Collection<T>): Boolean =
        elements.map { add(it) }.any { it }
}
