package com.gartadex.TiendaAppSaaS.desktop.window

import java.awt.GraphicsEnvironment
import java.awt.Toolkit

/** Minimum window dimensions in logical desktop units. */
internal const val MIN_WINDOW_WIDTH = 1_024
internal const val MIN_WINDOW_HEIGHT = 680

/**
 * Clamps saved geometry to the work area it overlaps most. Missing geometry, or
 * geometry that overlaps no work area, is centered on the primary work area.
 */
fun validateWindowState(
    saved: SavedWindowState?,
    screens: List<WindowBounds>
): SavedWindowState {
    // At least one screen with positive size is required; the first is treated as primary.
    require(screens.isNotEmpty() && screens.all { it.width > 0 && it.height > 0 })
    val primary = screens.first()
    // With nothing saved, use 1280x800 on the primary screen, centered below.
    val candidate = saved ?: SavedWindowState(
        WindowBounds(primary.x, primary.y, 1_280, 800),
        maximized = false
    )
    // The screen sharing the most area wins, the earliest on ties; with no overlap, fall back to
    // primary.
    val nearest = screens.maxBy { it.intersectionArea(candidate.bounds) }
        .takeIf { it.intersectionArea(candidate.bounds) > 0L }
    val work = nearest ?: primary
    // The minimum is capped at the work area so coerceIn never gets min > max: an 800-wide area
    // gives 800..800.
    val width = candidate.bounds.width.coerceIn(
        minOf(MIN_WINDOW_WIDTH, work.width),
        work.width
    )
    val height = candidate.bounds.height.coerceIn(
        minOf(MIN_WINDOW_HEIGHT, work.height),
        work.height
    )
    // Absent or off-screen geometry is centered; otherwise the position is clamped so the whole
    // window stays inside the work area.
    val restoreCentered = saved == null || nearest == null
    return candidate.copy(
        bounds = WindowBounds(
            x = if (restoreCentered) work.x + (work.width - width) / 2
            else candidate.bounds.x.coerceIn(work.x, work.x + work.width - width),
            y = if (restoreCentered) work.y + (work.height - height) / 2
            else candidate.bounds.y.coerceIn(work.y, work.y + work.height - height),
            width = width,
            height = height
        )
    )
}

/** Returns current screen work areas, with the primary screen first as the fallback. */
fun desktopScreenWorkAreas(): List<WindowBounds> {
    val environment = GraphicsEnvironment.getLocalGraphicsEnvironment()
    val primary = environment.defaultScreenDevice
    // Primary first, because validateWindowState falls back to the first entry.
    return (listOf(primary) + environment.screenDevices.filter { it != primary }).map { device ->
        val configuration = device.defaultConfiguration
        val bounds = configuration.bounds
        val insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration)
        WindowBounds(
            x = bounds.x + insets.left,
            y = bounds.y + insets.top,
            width = (bounds.width - insets.left - insets.right).coerceAtLeast(1),
            height = (bounds.height - insets.top - insets.bottom).coerceAtLeast(1)
        )
    }
}
