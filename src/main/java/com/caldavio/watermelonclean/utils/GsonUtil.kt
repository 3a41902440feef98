/*
 * Gson parsing helpers that return an empty list or null for empty input.
 */
package com.caldavio.watermelonclean.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParser

object GsonUtil {
    private val gson = Gson()

    /**
     * JSON 数组转成对象列表；空串得到空列表
     */
    fun <T> fromJsonArray(json: String?, clazz: Class<T>): List<T> {
        if (TextUtils.isEmpty(json)) return emptyList()
        // Unlike parseJsonToBean, nothing is caught here: malformed JSON or a root that is not an
        // array throws.
        return JsonParser().parse(json).asJsonArray.map { gson.fromJson(it, clazz) }
    }

    /**
     * JSON 转对象；空串或无法解析时为 null
     */
    fun <T> parseJsonToBean(json: String?, clazz: Class<T>): T? {
        if (TextUtils.isEmpty(json)) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }
}
