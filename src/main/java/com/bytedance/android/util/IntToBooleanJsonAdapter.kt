/*
 * Gson adapter for a Boolean that may arrive as a JSON boolean, a string or a number. "1" or any
 * casing of "true" reads as true, and anything else reads as false. It writes values back as the
 * strings "true" and "false".
 */
package com.bytedance.android.util

import android.text.TextUtils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

class IntToBooleanJsonAdapter : TypeAdapter<Boolean>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Boolean?) {
        if (value == null) {
            out.nullValue()
            return
        }
        // Writes a JSON string rather than a JSON boolean; read accepts this form back.
        out.value(value.toString())
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Boolean? {
        if (`in`.peek() === JsonToken.NULL) {
            `in`.nextNull()
            // JSON null becomes false, so read never hands null to the mapped field.
            return false
        }
        return try {
            if (`in`.peek() === JsonToken.BOOLEAN) {
                `in`.nextBoolean()
            } else {
                // A number token is read as its text here, so 1 matches "1" and 0 falls through to
                // false.
                val stringValue = `in`.nextString()
                if (!TextUtils.isEmpty(stringValue))
                    "1" == stringValue || stringValue.toLowerCase() == "true"
                else
                    false
            }
        } catch (e: Exception) {
            // Any read failure, such as an object where a value was expected, is logged and
            // treated as false.
            e.printStackTrace()
            false
        }
    }
}
