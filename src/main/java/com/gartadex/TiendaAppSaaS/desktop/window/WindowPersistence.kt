/*
 * Debounces window placement changes into saves through WindowPreferences. observe restarts a 500
 * ms timer whose job writes current on ioDispatcher, and close cancels that timer and writes once
 * on the caller's thread. All three methods lock the instance, and closed turns later calls into
 * no-ops.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serializes rapid window notifications and guarantees the latest observed state
 * receives one final write.
 */
class WindowPersistence(
    initialState: SavedWindowState,
    private val preferences: WindowPreferences,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private var current = initialState
    private var pending: Job? = null
    private var closed = false

    @Synchronized
    fun observe(bounds: WindowBounds, maximized: Boolean, minimized: Boolean) {
        if (closed || minimized || bounds.width <= 0 || bounds.height <= 0) return
        // Maximizing keeps the last normal bounds, so the window can later be restored to its
        // unmaximized size.
        val updated = if (maximized) current.copy(maximized = true)
        else SavedWindowState(bounds, maximized = false)
        if (updated == current) return
        current = updated
        pending?.cancel()
        pending = scope.launch {
            delay(500)
            withContext(ioDispatcher) { saveIfOpen() }
        }
    }

    @Synchronized
    private fun saveIfOpen() {
        // A delayed job that outlives close must not write a second time.
        if (!closed) preferences.save(current)
    }

    @Synchronized
    fun close() {
        if (closed) return
        closed = true
        pending?.cancel()
        preferences.save(current)
    }
}
