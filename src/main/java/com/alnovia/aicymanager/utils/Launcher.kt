/*
 * Runs a block on the IO or main dispatcher in a fresh scope whose job is not returned to the
 * caller.
 */
package com.alnovia.aicymanager.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun launchInIo(block: () -> Unit) {
    CoroutineScope(Dispatchers.IO).launch { block() }
}

fun launchInMain(block: () -> Unit) {
    CoroutineScope(Dispatchers.Main).launch { block() }
}
