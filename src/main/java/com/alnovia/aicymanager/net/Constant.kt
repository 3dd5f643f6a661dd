/*
 * Holds the response code that makes checkNetCode request a token refresh.
 */
package com.alnovia.aicymanager.net

object Constant {
    const val AUTH_ERROR = 10003
}
