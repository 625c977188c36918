/*
 * Turns a receiver message into a CastResult by its numeric code. Event classes and method return
 * types are looked up in CastTypeRegistry, and the Gson context deserializes the payload into
 * them. The result always keeps the code, so callers can branch on it even when the value is null.
 */
package com.bitmovin.player.json

import com.bitmovin.player.cast.PlayerState
import com.bitmovin.player.cast.data.callback.CastEventCallback
import com.bitmovin.player.cast.data.callback.CastMethodCallback
import com.bitmovin.player.cast.data.pairs.CastResult
import com.bitmovin.player.cast.data.pairs.CastTypeRegistry
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

/**
 * Reads a receiver's {code, value} message: code 0 carries a player state, 1 an event
 * ({eventType, event}) and 2 a method result ({function: {type}, returnValue}). Other codes keep no
 * value. An unknown event type is a syntax error; the result of an unknown method has no value.
 */
class CastCallbackAdapter : JsonDeserializer<CastResult<*>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CastResult<*> {
        val message = json.asJsonObject
        // A message without a code fails here rather than yielding a result with a default code.
        val code = message.get("code")?.asInt ?: throw JsonSyntaxException("No result code in $json")
        val value = message.get("value")
        // Any code other than 0, 1 and 2 ignores the value: code 3, for example, gives
        // CastResult(3, null).
        return when (code) {
            0 -> CastResult(code, context.deserialize<PlayerState>(value, PlayerState::class.java))
            1 -> {
                val eventType = value.asJsonObject.get("eventType").asString
                // Only registered event types are accepted, so an unknown one ends parsing with a
                // syntax error instead of an untyped event.
                val eventClass = CastTypeRegistry.eventTypes[eventType]
                    ?: throw JsonSyntaxException("Unknown event type $eventType")
                val event = context.deserialize<Any>(value.asJsonObject.get("event"), eventClass)
                // cast checks that the deserialized object really is the registered class before
                // it is wrapped in the callback.
                CastResult(code, CastEventCallback(eventType, eventClass.cast(event)))
            }
            2 -> {
                val type = value.asJsonObject.getAsJsonObject("function").get("type").asString
                // An unregistered method type, or one registered without a return type, leaves
                // returnType null; the callback is still built, with a null return value and no
                // exception.
                val returnType = CastTypeRegistry.methodTypes[type]?.returnType
                val returnValue = returnType?.let { context.deserialize<Any>(value.asJsonObject.get("returnValue"), it) }
                CastResult(code, CastMethodCallback(CastMethodCallback.Function(type), returnValue))
            }
            else -> CastResult<Any>(code, null)
        }
    }
}
