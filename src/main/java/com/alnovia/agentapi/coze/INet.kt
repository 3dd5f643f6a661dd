/*
 * Hands out an instance of whatever service interface is passed to create.
 */
package com.alnovia.agentapi.coze

interface INet {
    fun <T> create(service: Class<T>?): T
}
