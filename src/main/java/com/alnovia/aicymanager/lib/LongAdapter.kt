/*
 * Gson adapter that writes a Long as a JSON string and reads it back, carrying JSON null to a
 * Kotlin null in both directions.
 */
package com.alnovia.aicymanager.lib

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class LongAdapter : TypeAdapter<Long>() {
    /**
     * With a null writer nothing is emitted; otherwise 42L is written as the string "42", not as a
     * JSON number.
     */
    override fun write(out: JsonWriter?, value: Long?) {
        // A null value is written as JSON null.
        if (value == null) {
            out?.nullValue()
            return
        }
        value.let {
            out?.value(it.toString())
        }
    }

    override fun read(reader: JsonReader?): Long? {
        // The null token must be consumed with nextNull so the reader moves past it.
        if (reader?.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // Gson's nextLong accepts a number or a numeric string, so "42" from write reads back as
        // 42L; a null reader gives null.
        return reader?.nextLong()
    }
}
