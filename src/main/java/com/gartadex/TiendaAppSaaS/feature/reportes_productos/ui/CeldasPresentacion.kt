/*
 * Groups preformatted text and a Color for the vendidas, real, hoy and utilidad cells, with a bold
 * flag for hoy only. The class is private, so only code in this file can use it.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.ui.graphics.Color

private data class CeldasPresentacion(
    val vendidas: String,
    val vendidasColor: Color,
    val real: String,
    val realColor: Color,
    val hoy: String,
    val hoyColor: Color,
    val hoyBold: Boolean,
    val utilidad: String,
    val utilidadColor: Color,
)
