/*
 * Reads and writes the signed-in user's data through the shared Supabase client: profile,
 * subscription, organization, controllers with their zones, schedules, events, sensors and flow
 * readings, service requests and conversation messages. Most methods are one PostgREST query that
 * filters, orders and decodes rows into model classes, returning null or the first row where a
 * single record is expected. Methods that act for the user first read the session's user id and
 * either return an empty result or throw when no one is signed in. Live message delivery uses a
 * realtime channel that callers create, attach a flow to, subscribe, and later unsubscribe and
 * remove.
 */
package com.nortavo.core.repository

import com.nortavo.core.model.Controller
import com.nortavo.core.model.Conversation
import com.nortavo.core.model.Event
import com.nortavo.core.model.LorawanDevice
import com.nortavo.core.model.Message
import com.nortavo.core.model.MessageInsert
import com.nortavo.core.model.Organization
import com.nortavo.core.model.Schedule
import com.nortavo.core.model.Sensor
import com.nortavo.core.model.SensorReading
import com.nortavo.core.model.ServiceAddress
import com.nortavo.core.model.ServiceRequest
import com.nortavo.core.model.ServiceRequestInsert
import com.nortavo.core.model.Subscription
import com.nortavo.core.model.UserProfile
import com.nortavo.core.model.Zone
import com.nortavo.core.supabase.NliSupabase
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Supabase data access for the signed-in user: profile, controllers and their data, service
 * requests and conversations.
 */
class NliRepository {

    /**
     * A getter, not a stored field, so each access reads NliSupabase.client at call time.
     */
    private val client get() = NliSupabase.client
    private val postgrest get() = client.postgrest

    /**
     * Returns null when there is no session or when no user_profiles row matches the user's id.
     */
    suspend fun fetchProfile(): UserProfile? {
        val userId = client.auth.currentUserOrNull()?.id ?: return null
        val result = postgrest.from("user_profiles").select(Columns.raw(UserProfile.COLUMNS)) {
            filter { eq("id", userId) }
            limit(1)
        }
        return result.decodeList<UserProfile>().firstOrNull()
    }

    /**
     * Decodes only the notification_prefs column for updateNotificationPref; a null or absent
     * column yields a null object.
     */
    @Serializable
    private data class NotificationPrefsRow(
        @SerialName("notification_prefs") val notificationPrefs: JsonObject? = null,
    )

    /**
     * Throws IllegalStateException when signed out. The update touches only the profile row whose
     * id equals the user's id.
     */
    suspend fun updateServiceAddress(address: ServiceAddress) {
        val userId = client.auth.currentUserOrNull()?.id ?: error("Not signed in")
        postgrest.from("user_profiles")
            .update(mapOf("service_address" to address)) {
                filter { eq("id", userId) }
            }
    }

    /**
     * Costs two round trips because the organization id comes from fetchProfile first; returns
     * null when signed out or without a profile. The embedded organizations join adds that
     * organization's device_limit, and descending created_at with limit 1 picks the newest
     * subscription.
     */
    suspend fun fetchSubscription(): Subscription? {
        val profile = fetchProfile() ?: return null
        val result = postgrest.from("subscriptions")
            .select(Columns.raw("${Subscription.COLUMNS}, organization:organizations(device_limit)")) {
                filter { eq("organization_id", profile.organizationId) }
                order("created_at", order = Order.DESCENDING)
                limit(1)
            }
        return result.decodeList<Subscription>().firstOrNull()
    }

    /**
     * Reads the whole prefs object, changes one key and writes the object back. With existing
     * prefs {"push":true}, key "email" and false, it writes {"push":true,"email":false}; an
     * existing key is overwritten. A null column starts from an empty object, while a missing
     * profile row makes first() throw NoSuchElementException.
     */
    suspend fun updateNotificationPref(key: String, value: Boolean) {
        val userId = client.auth.currentUserOrNull()?.id ?: error("Not signed in")
        val current = postgrest.from("user_profiles")
            .select(Columns.raw("notification_prefs")) {
                filter { eq("id", userId) }
                limit(1)
            }
            .decodeList<NotificationPrefsRow>()
            .first()
            .notificationPrefs
            ?: JsonObject(emptyMap())
        val updated = JsonObject(current.toMutableMap().apply { put(key, JsonPrimitive(value)) })
        postgrest.from("user_profiles")
            .update(mapOf("notification_prefs" to updated)) {
                filter { eq("id", userId) }
            }
    }

    /**
     * Selects only the id, name and branding columns, so other Organization fields are left to
     * their decoded defaults.
     */
    suspend fun fetchOrganization(orgId: String): Organization? {
        val result = postgrest.from("organizations")
            .select(Columns.raw("id, name, brand_name, primary_color")) {
                filter { eq("id", orgId) }
                limit(1)
            }
        return result.decodeList<Organization>().firstOrNull()
    }

    /**
     * Keeps active controllers whose hardware_type is null or anything but lorawan_virtual. The
     * explicit null branch is needed because in SQL a null column compared with neq is not true,
     * so those rows would otherwise be dropped.
     */
    suspend fun fetchControllers(): List<Controller> {
        val result = postgrest.from("controllers")
            .select(Columns.raw(Controller.COLUMNS)) {
                filter {
                    eq("is_active", true)
                    or {
                        exact("hardware_type", null)
                        neq("hardware_type", "lorawan_virtual")
                    }
                }
                order("name", order = Order.ASCENDING)
            }
        return result.decodeList<Controller>()
    }

    suspend fun fetchController(controllerId: String): Controller? {
        val result = postgrest.from("controllers")
            .select(Columns.raw(Controller.COLUMNS)) {
                filter { eq("id", controllerId) }
                limit(1)
            }
        return result.decodeList<Controller>().firstOrNull()
    }

    suspend fun fetchZones(controllerId: String): List<Zone> {
        val result = postgrest.from("zones")
            .select(Columns.raw(Zone.COLUMNS)) {
                filter { eq("controller_id", controllerId) }
                order("zone_number", order = Order.ASCENDING)
            }
        return result.decodeList<Zone>()
    }

    suspend fun fetchSchedules(controllerId: String): List<Schedule> {
        val result = postgrest.from("schedules")
            .select(Columns.raw(Schedule.COLUMNS)) {
                filter { eq("controller_id", controllerId) }
                order("program_index", order = Order.ASCENDING)
            }
        return result.decodeList<Schedule>()
    }

    /**
     * Returns the newest events first, 25 unless the caller passes another limit.
     */
    suspend fun fetchEvents(controllerId: String, limit: Long = 25): List<Event> {
        val result = postgrest.from("events")
            .select(Columns.raw(Event.COLUMNS)) {
                filter { eq("controller_id", controllerId) }
                order("created_at", order = Order.DESCENDING)
                limit(limit)
            }
        return result.decodeList<Event>()
    }

    /**
     * Only active sensors are returned, sorted by port_key.
     */
    suspend fun fetchSensors(controllerId: String): List<Sensor> {
        val result = postgrest.from("sensors")
            .select(Columns.raw(Sensor.COLUMNS)) {
                filter {
                    eq("controller_id", controllerId)
                    eq("is_active", true)
                }
                order("port_key", order = Order.ASCENDING)
            }
        return result.decodeList<Sensor>()
    }

    /**
     * Non-zero flow readings since [sinceIso], oldest first, the newest 10,000 at most.
     */
    suspend fun fetchFlowReadings(controllerId: String, sinceIso: String): List<SensorReading> {
        val result = postgrest.from("sensor_readings")
            .select(Columns.raw("time, flow_rate_gpm")) {
                filter {
                    eq("controller_id", controllerId)
                    gte("time", sinceIso)
                    // Rows with zero flow are excluded on the server, so gaps in the returned
                    // series mean no flow.
                    gt("flow_rate_gpm", 0)
                }
                // Newest first, so past 10,000 rows the oldest are dropped; reversed below to oldest first.
                order("time", order = Order.DESCENDING)
                limit(10_000)
            }
        // asReversed gives a reversed view of the decoded list, oldest first, without building a
        // second list.
        return result.decodeList<SensorReading>().asReversed()
    }

    /**
     * No controller filter is applied, so this returns every active device the query can read.
     */
    suspend fun fetchLorawanDevices(): List<LorawanDevice> {
        val result = postgrest.from("lorawan_devices")
            .select(Columns.raw(LorawanDevice.COLUMNS)) {
                filter { eq("is_active", true) }
            }
        return result.decodeList<LorawanDevice>()
    }

    /**
     * No filter is applied here; every row the query returns comes back, newest first.
     */
    suspend fun fetchServiceRequests(): List<ServiceRequest> {
        val result = postgrest.from("service_requests")
            .select(Columns.raw("id, organization_id, customer_id, controller_id, service_type, priority, status, title, description, scheduled_date, scheduled_start, scheduled_end, estimated_duration_minutes, resolution_notes, created_at, updated_at")) {
                order("created_at", order = Order.DESCENDING)
            }
        return result.decodeList<ServiceRequest>()
    }

    suspend fun fetchServiceRequest(id: String): ServiceRequest? {
        val result = postgrest.from("service_requests")
            .select(Columns.raw("id, organization_id, customer_id, controller_id, service_type, priority, status, title, description, scheduled_date, scheduled_start, scheduled_end, estimated_duration_minutes, resolution_notes, created_at, updated_at")) {
                filter { eq("id", id) }
                limit(1)
            }
        return result.decodeList<ServiceRequest>().firstOrNull()
    }

    suspend fun createServiceRequest(
        title: String,
        description: String?,
        serviceType: String,
        priority: String,
        controllerId: String? = null,
    ): ServiceRequest {
        // Fails with one message when signed out or without a profile, and with another when the
        // profile has no customer id.
        val profile = fetchProfile()
            ?: error("Not signed in")
        val customerId = profile.customerId
            ?: error("Only customers can create service requests")

        val insert = ServiceRequestInsert(
            organizationId = profile.organizationId,
            customerId = customerId,
            serviceType = serviceType,
            priority = priority,
            title = title,
            description = description?.takeIf { it.isNotBlank() },
            controllerId = controllerId,
            createdBy = profile.id,
        )

        val result = postgrest.from("service_requests")
            .insert(listOf(insert)) {
                select(Columns.raw("id, organization_id, customer_id, controller_id, service_type, priority, status, title, description, scheduled_date, scheduled_start, scheduled_end, estimated_duration_minutes, resolution_notes, created_at, updated_at"))
            }
        // The select on the insert returns the created row, with server-filled fields such as
        // status and created_at; first() takes that single row.
        return result.decodeList<ServiceRequest>().first()
    }

    /**
     * Conversations the signed-in user participates in, joined through
     * `conversation_participants`, most recent message first.
     */
    suspend fun fetchConversations(): List<Conversation> {
        // Signed out yields an empty list rather than an error.
        val userId = client.auth.currentUserOrNull()?.id ?: return emptyList()
        val result = postgrest.from("conversations")
            .select(
                Columns.raw(
                    "id, organization_id, channel, status, subject, contact_name, contact_email, contact_phone, customer_id, assigned_to, last_message_at, created_at, updated_at, " +
                        "conversation_participants!inner(user_id)",
                ),
            ) {
                // The !inner embed makes the participants join an inner join, so this filter
                // limits the parent conversations rather than only the embedded rows.
                filter { eq("conversation_participants.user_id", userId) }
                // nullsFirst = false places conversations with no last_message_at after all dated
                // ones.
                order("last_message_at", order = Order.DESCENDING, nullsFirst = false)
            }
        return result.decodeList<Conversation>()
    }

    suspend fun fetchMessages(conversationId: String): List<Message> {
        val result = postgrest.from("messages")
            .select(Columns.raw("id, conversation_id, sender_id, sender_name, sender_email, body, created_at")) {
                filter { eq("conversation_id", conversationId) }
                order("created_at", order = Order.ASCENDING)
            }
        return result.decodeList<Message>()
    }

    /**
     * Sends a message as the signed-in user, named with their profile's display name.
     */
    suspend fun sendMessage(conversationId: String, body: String): Message {
        val userId = client.auth.currentUserOrNull()?.id ?: error("Not signed in")
        // The sender name is null when no profile is found; the message is still sent.
        val senderName = fetchProfile()?.displayName
        val inserted = postgrest.from("messages")
            .insert(
                listOf(MessageInsert(conversationId, userId, senderName, body)),
            ) {
                select(Columns.raw("id, conversation_id, sender_id, sender_name, sender_email, body, created_at"))
            }
            .decodeList<Message>()
            .first()
        // Bump the conversation's last_message_at so inboxes sort it to the top.
        postgrest.from("conversations")
            .update(mapOf("last_message_at" to Instant.now().toString())) {
                // The timestamp is the device clock in ISO-8601 via Instant.toString, written
                // after the message insert succeeds.
                filter { eq("id", conversationId) }
            }
        return inserted
    }

    /**
     * Sets the signed-in user's read pointer for this conversation; does nothing when signed out.
     */
    suspend fun markConversationRead(conversationId: String) {
        // Touches only this user's participant row for the conversation; no row matching means
        // nothing is updated.
        val userId = client.auth.currentUserOrNull()?.id ?: return
        postgrest.from("conversation_participants")
            .update(mapOf("last_read_at" to Instant.now().toString())) {
                filter {
                    eq("conversation_id", conversationId)
                    eq("user_id", userId)
                }
            }
    }

    // ── realtime ─────────────────────────────────────────────────────────────────
    //
    // Subscribes only to `messages` INSERTs for one conversation, filtered on its id.

    fun newMessagesChannel(conversationId: String): RealtimeChannel =
        client.channel("conversation-$conversationId")

    /**
     * Each insert payload is decoded into a Message. The flow is attached to the channel before
     * subscribeMessages is called, the order the realtime client expects for postgres change
     * listeners.
     */
    fun newMessagesFlow(channel: RealtimeChannel, conversationId: String): Flow<Message> =
        channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = "messages"
            // PostgREST-style filter string, so only rows whose conversation_id equals this id are
            // delivered.
            filter = "conversation_id=eq.$conversationId"
        }
            .map { inserted -> inserted.decodeRecord<Message>() }

    suspend fun subscribeMessages(channel: RealtimeChannel) = channel.subscribe()

    /**
     * Unsubscribing stops delivery, but the channel stays registered with the client until
     * removeChannel is called.
     */
    suspend fun unsubscribeMessages(channel: RealtimeChannel) = channel.unsubscribe()

    /**
     * Removes the channel from the client's realtime registry; call it last when tearing down a
     * conversation's stream.
     */
    suspend fun removeChannel(channel: RealtimeChannel) = client.realtime.removeChannel(channel)
}
