/*
 * Extension helpers for dialogs, activities, coroutines, text and collections. clearFormat pulls a
 * JSON object out of text by first cutting the last ```json block with getJsonTag and then
 * trimming to the outer braces. The timeout helpers log failures and return null instead of
 * throwing. The only shared state is the lazily created timeout dispatcher.
 */
package com.alnovia.aicymanager.lib

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 快捷自动退出dialog
 */
fun Dialog.autoExit(owner: LifecycleOwner) {
    // Dismisses the dialog only if it is still showing when the owner reaches its destroyed state.
    owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            if (this@autoExit.isShowing)
                this@autoExit.dismiss()
        }
    })
}

suspend fun <T> Deferred<T>.awaitTimeOut(
    time: Long,
    cancelJob: Boolean = false
): T? {
    // Any exception, including the timeout from withTimeout and a failure of the deferred itself,
    // is logged and becomes null, so null can mean a timeout, a failure or a deferred whose value
    // is null.
    try {
        return withTimeout(time) {
            AicyLogger.logi("timeout :${time} t:${Thread.currentThread().name}")
            await()
        }
    } catch (e: Exception) {
        AicyLogger.loge("awaitTimeOut error:$e,${hashCode()},${coroutineContext.job.hashCode()}")
        // With cancelJob the deferred is cancelled once the caller gives up on it; by default it
        // keeps running.
        if (cancelJob) {
            try {
                cancel()
            } catch (e: Throwable) {
            }
        }
    }
    return null
}

/**
 * Cancels only when the job is active; a job that has completed or was already cancelled is just
 * logged.
 */
fun Job.cancelCatch(name: String = "") {
    AicyLogger.logi("${name} isActive:$isActive,isCancel:${isCancelled}")
    try {
        if (isActive) {
            cancel()
        }
    } catch (e: Exception) {
        AicyLogger.loge("${name} cancel error:$e")
    }
}


fun String.clearFormat(): String? {
    // The brace search below runs on the last ```json block when there is one, e.g. "text
    // ```json\n{\"a\":1}\n``` more" narrows to that block and then to "{\"a\":1}".
    val raw = this.getJsonTag()
    AicyLogger.logi("jsonTag:$raw")
    val json = try {
        var start = -1
        var end = -1
        val len = raw.length
        //寻找第一个{ 和最后的}
        for (i in 0 until len) {
            if (raw[i] == '{') {
                start = i
                break
            }
        }
        for (i in raw.length - 1 downTo 0) {
            if (raw[i] == '}') {
                end = i
                break
            }
        }
        AicyLogger.logi("clearFormat start:${start},end:${end},len:${len}")
        // Trims to the first '{' through the last '}', e.g. "ok {a} end" gives "{a}". If a brace
        // is missing, the result is null.
        if (start < 0 || end < 0) {
            null
        } else if (end - start + 1 != raw.length) {
            raw.substring(start, end + 1)
        } else {
            raw
        }
    } catch (e: Throwable) {
        null
    }
    AicyLogger.logi("clearFormat :$raw \n -----------------\n$json")
    // Non-breaking spaces are removed everywhere in the result, including inside string values.
    return json?.replace("\u00A0", "")
}

/**
 * Created on first access and shared by every caller, running on a single thread named "timeout".
 */
val timeOutDispatcher by lazy {
    createSingleDispatcher("timeout")
}

/**
 * 创建coroutine单线程调度器
 */
fun createSingleDispatcher(name: String): ExecutorCoroutineDispatcher =
    ThreadPoolExecutor(
        1,
        1,
        Long.MAX_VALUE,
        TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>(),
        ThreadFactory { Thread(it, name) }
    ).asCoroutineDispatcher()


/**
 * 排序的数组查找大于或等于指定值的最小下标
 */
fun List<Int>.findNearBigger(compareValue: Int): Int? {
    // Assumes ascending order. Example: [1,3,5] with 4 gives mid 1 (3<4, low=2), then mid 2 (5>4,
    // high=1, bigIndex=2), and returns 2.
    if (size == 0)
        return null
    var low = 0
    var bigIndex: Int? = null
    var high = size - 1
    // If even the last element is below the target, no element qualifies.
    if (this[high] < compareValue) {
        return null
    }
    while (low <= high) {
        val mid = (low + high) / 2
        val midVal = this[mid]
        if (midVal == compareValue) {
            // With duplicate values the match returned is not necessarily the first one.
            return mid
        }
        if (midVal < compareValue) {
            //mid小了
            low = mid + 1
        } else if (midVal > compareValue) {
            //mid比预期大
            high = mid - 1
            // Each move left records mid, so the last recorded index is the smallest one whose
            // value exceeds the target.
            bigIndex = mid
        }
    }
    return bigIndex
}

fun Activity.finishAndRemoveTaskCatch() {
    try {
        // Errors inside the posted block are caught on the UI thread; the outer catch covers only
        // the posting itself.
        runOnUiThread {
            try {
                finishAndRemoveTask()
            } catch (e: Exception) {
                AicyLogger.loge("${this@finishAndRemoveTaskCatch.javaClass} finish  error:$e")
            }
        }
    } catch (e: Exception) {
        AicyLogger.loge("${this@finishAndRemoveTaskCatch.javaClass} finish  error:$e")
    }
}

operator fun <T> LinkedHashSet<T>.get(index: Int): T? {
    // Scans the whole set on every call; an index out of range gives null.
    return filterIndexed { i, _ ->
        i == index
    }.firstOrNull()
}

/**
 * 提取最后一个```json代码块
 */
fun String.getJsonTag(): String {
    if (!contains("```json")) {
        return this
    }
    val start = this.lastIndexOf("```json")
    // end is one past the first backtick of the closing fence, so the substring keeps "```json"
    // and one trailing backtick, which clearFormat trims away by braces.
    var end = this.lastIndexOf("```")
    end = end + 1
    // 没有结束的```时原样返回
    if (end - 1 <= start) {
        return this
    }
    AicyLogger.logi("getJsonTag:$start ->> $end")
    return this.substring(this.lastIndexOf("```json"), end)
}


fun <T> List<T>.middle(
    start: Int = 0,
    end: Int = this.size - 1
): T? {
    return if (isEmpty()) {
        null
    } else try {
        // Takes the midpoint of the given bounds; bounds outside the list give null through the
        // catch.
        this[(end + start) / 2]
    } catch (e: Throwable) {
        null
    }
}

fun <T> CancellableContinuation<T>.resumeWithCheck(result: kotlin.Result<T>) {
    // Resuming a continuation that was cancelled or already resumed would throw, so such results
    // are logged and dropped.
    when {
        isCancelled -> AicyLogger.loge("continuation isCancel return ", force = true)
        isCompleted -> AicyLogger.loge("continuation isCompleted return ", force = true)
        else -> resumeWith(result)
    }
}

/**
 * Inserts rather than replaces: {a,b,c}[1] = x gives {a,x,b,c}; an index at or past size appends.
 */
operator fun <T> LinkedHashSet<T>.set(index: Int, value: T) {
    AicyLogger.logi("ArraySet<T>.set:$index,${size}")
    if (index < 0)
        throw RuntimeException("index error:$index")
    if (index >= size) {
        add(value)
        return
    }
    val backup = ArrayList<T>()
    // Tail elements are removed into backup in reverse order, then reversed so they are re-added
    // in their original order after value.
    while (size > index) {
        val item = last()
        backup.add(item)
        remove(item)
    }
    backup.reverse()
    add(value)
    backup.forEach { add(it) }
}

/**
 * Each call creates a new single-thread executor; the receiver only supplies the default thread
 * name.
 */
fun Any.singleDispatcher(name: String = javaClass.name): CoroutineContext =
    createSingleDispatcher(name)

/**
 * Failures such as ActivityNotFoundException are logged and ignored.
 */
fun Context.startActivityCatch(intent: Intent) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        AicyLogger.logi("startActivityCatch error:$e")
    }
}

fun Context.toast(info: String) {
    Toast.makeText(this, info, Toast.LENGTH_SHORT).show()
}

suspend fun <T> withTimeoutCancel(
    timeOut: Long,
    cancelJob: Boolean = false,
    scope: suspend CoroutineScope.() -> T?
): T? {
    // A timeout gives null through withTimeoutOrNull; other exceptions from the block are logged
    // and also give null.
    return withTimeoutOrNull(timeOut) {
        try {
            scope()
        } catch (e: Exception) {
            AicyLogger.loge("withTimeoutCancel error:$e,$javaClass,${this == coroutineContext.job},${hashCode()},${coroutineContext.job.hashCode()}")
            // With cancelJob, the scope of the timeout block is cancelled after a failure.
            if (cancelJob) {
                try {
                   cancel()
                } catch (e: Throwable) {
                }
            }
            null
        }
    }
}
