/*
 * A type adapter factory that wraps Gson's next adapter for a type. Writing goes straight to that
 * adapter. Reading parses the JSON tree, takes drmConfigurations out and lets the delegate build
 * the item without them. Each configuration is then added back through addDRMConfiguration as the
 * class chosen by its uuid.
 */
package com.bitmovin.player.json

import com.bitmovin.player.config.drm.ClearKeyConfiguration
import com.bitmovin.player.config.drm.DRMSystems
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.UUID

/**
 * Reads and writes a source item with Gson's field mapping, except that each DRM configuration is
 * read back as the configuration class of its DRM system.
 */
class SourceItemAdapter : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so the delegate is Gson's own adapter and the
        // wrapper does not call itself.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                val tree = JsonParser.parseReader(reader)
                // Removed before the delegate runs, so the delegate never reads configurations
                // with their declared field type; a tree that is not an object is read as is.
                val drmConfigurations = if (tree.isJsonObject) tree.asJsonObject.remove("drmConfigurations") else null
                val item = delegate.fromJsonTree(tree)
                // An absent or non-array field adds no configurations; array order is the order in
                // which they are added.
                drmConfigurations?.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
                    // A missing uuid fails on the access, a malformed one makes UUID.fromString
                    // throw, and a well-formed but unknown one throws JsonParseException.
                    val drmClass = when (UUID.fromString(it.asJsonObject.get("uuid").asString)) {
                        DRMSystems.WIDEVINE_UUID -> WidevineConfiguration::class.java
                        DRMSystems.CLEARKEY_UUID -> ClearKeyConfiguration::class.java
                        else -> throw JsonParseException("Unsupported DRM system in $it")
                    }
                    (item as SourceItem).addDRMConfiguration(gson.fromJson(it, drmClass))
                }
                return item
            }
        }
    }
}
