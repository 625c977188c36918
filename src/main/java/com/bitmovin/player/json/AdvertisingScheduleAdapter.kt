/*
 * A Gson adapter for ad schedules. It serializes each ad item through the context, so adapters
 * registered for AdItem apply, and it reads every array element back as AdItem.
 */
package com.bitmovin.player.json

import com.bitmovin.player.config.advertising.AdItem
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Maps an ad schedule to a JSON array of ad items and back.
 */
class AdvertisingScheduleAdapter : JsonSerializer<Array<out AdItem>>, JsonDeserializer<Array<out AdItem>> {
    override fun serialize(src: Array<out AdItem>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonArray().apply { src.forEach { add(context.serialize(it)) } }

    /**
     * asJsonArray throws when the JSON is not an array; an empty array gives an empty schedule,
     * and element order is kept both ways.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Array<out AdItem> =
        json.asJsonArray.map { context.deserialize<AdItem>(it, AdItem::class.java) }.toTypedArray()
}
