package com.nortavo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Screens write Compose state when a backend reply arrives: these keep that work on the main thread, whatever
// dispatcher the composition's effects use (a test's may resume on the network thread).

/** A coroutine scope of the composition whose coroutines run on the main thread. */
@Composable
fun rememberMainScope(): CoroutineScope = rememberCoroutineScope { Dispatchers.Main.immediate }

/** [LaunchedEffect] with its [block] on the main thread. */
@Composable
fun MainEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) =
    LaunchedEffect(*keys) { withContext(Dispatchers.Main.immediate, block) }
