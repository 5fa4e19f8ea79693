/*
 * Keeps one shared Supabase client and the JSON settings its default serializer uses. Callers must
 * run init before reading client, which otherwise throws IllegalStateException.
 */
package com.nortavo.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.serializer.KotlinXSerializer

import kotlinx.serialization.json.Json

/**
 * Process-wide Supabase client.
 *
 * `init(url, anonKey)` builds the client once via `createSupabaseClient`,
 * installing Auth / Postgrest / Realtime, and returns it; later calls return
 * the existing instance.
 */
object NliSupabase {
    val json: Json =
        Json {
            // Unknown JSON fields are skipped on decode, and null values and defaults are left out
            // on encode.
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = false
        }

    /**
     * Volatile makes a client stored by one thread visible to readers on other threads.
     */
    @Volatile private var instance: SupabaseClient? = null

    fun init(
        url: String,
        anonKey: String,
    ): SupabaseClient =
        instance ?: run {
            val client =
                createSupabaseClient(url, anonKey) {
                        defaultSerializer = KotlinXSerializer(json)
                        install(Auth)
                        install(Postgrest)
                        install(Realtime)
                    }
            instance = client
            client
        }

    /**
     * Only reads the stored client and never builds one, unlike init.
     */
    val client: SupabaseClient
        get() = instance ?: error("NliSupabase.init() not called yet")
}
