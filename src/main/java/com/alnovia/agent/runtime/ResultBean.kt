/*
 * Pairs a success flag with its payload; failure details default to null.
 */
package com.alnovia.agent.runtime

data class ResultBean<T>(val isSuccess: Boolean, val data: T, val failInfo: FailInfo? = null)
