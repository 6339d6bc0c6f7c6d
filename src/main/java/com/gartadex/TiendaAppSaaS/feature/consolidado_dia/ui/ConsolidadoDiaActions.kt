/*
 * Groups the screen's event callbacks; each defaults to a no-op lambda, so callers may pass only
 * the handlers they need.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import kotlinx.datetime.LocalDate

data class ConsolidadoDiaActions(
    val cambiarFecha: (LocalDate) -> Unit = {},
    val cambiarCaja: (Long?) -> Unit = {},
    val cambiarSeccion: (SeccionConsolidado) -> Unit = {},
    val recargar: () -> Unit = {},
    val descargarPdf: () -> Unit = {},
    val cerrarAvisoPdf: () -> Unit = {}
)
