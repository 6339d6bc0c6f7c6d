/*
 * Keeps label width and height as editable text, and the derived properties parse it and check
 * that both dimensions fall in their accepted ranges.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Borrador editable de dimensiones/orientación de etiqueta. */
data class EtiquetaDraft(
    val anchoMm: String = "50",
    val altoMm: String = "30",
    val orientacion: OrientacionEtiqueta = OrientacionEtiqueta.HORIZONTAL,
    val desfaseXmm: Double = 0.0,
    val desfaseYmm: Double = 0.0,
) {
    /**
     * A decimal comma is accepted, so "50,5" gives 50.5; text that doesn't parse, or values
     * outside 10–150 mm, give null.
     */
    val ancho: Double? get() = anchoMm.replace(',', '.').toDoubleOrNull()
        ?.takeIf { it in 10.0..150.0 }
    val alto: Double? get() = altoMm.replace(',', '.').toDoubleOrNull()
        ?.takeIf { it in 10.0..300.0 }

    /**
     * The offsets are not checked; only the two parsed dimensions decide validity.
     */
    val valido: Boolean get() = ancho != null && alto != null
}
