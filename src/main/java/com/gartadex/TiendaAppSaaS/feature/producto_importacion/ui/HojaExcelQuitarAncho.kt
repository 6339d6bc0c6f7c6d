package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

/**
 * Doble toque: quita el ancho guardado de la columna `c`, que vuelve a su ancho por defecto.
 */
internal class HojaExcelQuitarAncho(
    private val anchos: SnapshotStateMap<Int, Dp>,
    private val c: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only double taps act here; removing an absent key leaves anchos unchanged, and readers
        // of anchos then see no stored width.
        detectTapGestures(onDoubleTap = { anchos.remove(c) })
    }
}
