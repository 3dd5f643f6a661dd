/*
 * Common contract for chat backends: send text, receive a reply or null.
 */
package com.alnovia.aicymanager.ai

interface IAi {
    suspend fun chat(text: String): String?
}
