package com.nortavo.core.repository

import com.nortavo.core.supabase.NliSupabase
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email

/**
 * Sign-in, sign-out and session state on top of the shared [NliSupabase] client.
 * The auth plugin is looked up on every access rather than cached in a property.
 */
class AuthRepository {

    private val auth get() = NliSupabase.client.auth

    suspend fun signInWithPassword(email: String, password: String) {
        auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    /**
     * Server-side sign-out failures reach the caller as RestException.
     */
    @Throws(RestException::class)
    suspend fun signOut() {
        auth.signOut()
    }

    /** Suspends until the auth plugin has finished initializing. */
    suspend fun awaitInitialization() = auth.awaitInitialization()

    /**
     * This only checks for a stored session and makes no network call.
     */
    fun isSignedIn(): Boolean = auth.currentSessionOrNull() != null

    /**
     * Null when no user is loaded.
     */
    fun currentUserId(): String? = auth.currentUserOrNull()?.id

    fun currentUserEmail(): String? = auth.currentUserOrNull()?.email
}
