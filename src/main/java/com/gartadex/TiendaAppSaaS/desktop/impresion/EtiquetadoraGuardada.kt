package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.EtiquetaDraft
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.OrientacionEtiqueta
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.toDraft
import kotlinx.serialization.Serializable

/**
 * Lo que persiste la etiquetadora configurada: su cola del sistema y la calibración del medio.
 *
 * @property orientacion Orientación ([OrientacionEtiqueta]), como texto.
 */
@Serializable
data class EtiquetadoraGuardada(
    val nombre: String,
    val cola: String,
    val anchoMm: Double = 50.0,
    val altoMm: Double = 30.0,
    val orientacion: String = OrientacionEtiqueta.HORIZONTAL.name,
    val desfaseXmm: Double = 0.0,
    val desfaseYmm: Double = 0.0,
) {
    /** Orientación tipada, cayendo a horizontal si el texto guardado no corresponde a ninguna. */
    val orientacionEtiqueta: OrientacionEtiqueta
        get() = OrientacionEtiqueta.entries.firstOrNull { it.name == orientacion } ?: OrientacionEtiqueta.HORIZONTAL
}

/** Borrador del editor con la calibración guardada. */
fun EtiquetadoraGuardada.toDraft(): EtiquetaDraft = toUi().toDraft()
