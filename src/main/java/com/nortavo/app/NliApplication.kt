package com.nortavo.app

import android.app.Application
import com.nortavo.core.supabase.NliSupabase

/** Builds the Supabase client at process start, so the wear service has it without the activity. */
class NliApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        NliSupabase.init(getString(R.string.supabase_url), getString(R.string.supabase_anon_key))
    }
}
