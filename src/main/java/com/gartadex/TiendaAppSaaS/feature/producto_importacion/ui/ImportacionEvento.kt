/*
 * Models UI events for product import; the only event reports a simulated import's summary and its
 * mode.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ResumenImportacion

/**
 * Sealed, so a `when` over these events can be exhaustive.
 */
sealed interface ImportacionEvento {
    data class Simulada(
        val resumen: ResumenImportacion,
        val modo: ModoImportacion
    ) : ImportacionEvento
}
