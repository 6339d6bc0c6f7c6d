package com.gartadex.TiendaAppSaaS.desktop.window

/** Restored desktop window placement. */
data class SavedWindowState(
    val bounds: WindowBounds,
    val maximized: Boolean = false
)
