/*
 * Lists the two printable sheet sizes in millimetres, each sharing a fixed 8 mm margin.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/** Tamaño de hoja de impresión. */
enum class TamanoHoja(val etiqueta: String, val anchoMm: Double, val altoMm: Double) {
    CARTA("Carta", 215.9, 279.4),
    OFICIO("Oficio", 215.9, 330.2);

    val margenMm: Double get() = 8.0
}
