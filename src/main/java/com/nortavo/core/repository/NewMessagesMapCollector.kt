/*
 * Decodes each realtime record into a Message with the record's own serializer and passes it
 * downstream in arrival order.
 */
package com.nortavo.core.repository

import com.nortavo.core.model.Message
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.realtime.HasRecord

import kotlinx.coroutines.flow.FlowCollector

import kotlin.reflect.typeOf

@OptIn(SupabaseInternal::class)
internal class NewMessagesMapCollector<T : HasRecord>(
    private val downstream: FlowCollector<Message>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The record is decoded from its string form, and any decoding exception propagates out of
        // emit.
        val msg = value.serializer.decode<Message>(typeOf<Message>(), value.record.toString())
        downstream.emit(msg)
    }
}
