/*
 * Callback interface for observing token changes.
 */
package com.alnovia.agent.runtime.account

interface ITokenListener {
    /**
     * Receives the new token, which may be null.
     */
    fun onTokenChange(token: String?)
}
