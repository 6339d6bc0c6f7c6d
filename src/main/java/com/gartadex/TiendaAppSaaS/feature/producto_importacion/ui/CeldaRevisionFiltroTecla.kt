package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/** Manejador de teclado de una celda de revisión: toma solo el `KeyDown`; `KeyUp` se ignora. */
internal class CeldaRevisionFiltroTecla(
    private val onTecla: (KeyEvent) -> Boolean
) : (KeyEvent) -> Boolean {
    /**
     * KeyUp returns false and stays unconsumed, so one key press runs onTecla only once.
     */
    override fun invoke(e: KeyEvent): Boolean =
        e.type == KeyEventType.KeyDown && onTecla(e)
}
