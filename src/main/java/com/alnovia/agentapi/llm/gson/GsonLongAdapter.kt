/*
 * Gson type adapter for Long whose read and write mirror each other, so a value round-trips
 * unchanged.
 */
package com.alnovia.agentapi.llm.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

// Long值以字符串形式读写
class GsonLongAdapter : TypeAdapter<Long>() {

    /**
     * 反序列化用
     */
    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Long {
        val str = `in`.nextString()
        // nextString also accepts a bare JSON number, but toLong throws NumberFormatException on
        // text like "1.5" or "abc".
        return str.toLong()
    }

    /**
     * 序列化用
     */
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Long) {
        out.value(value.toString())
    }
}
