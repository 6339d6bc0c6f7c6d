/*
 * Carries the user's choice of total or listed line ids, plus a today's-date flag.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class CertificarFelSeleccion(
    val total: Boolean,
    val lineaIds: List<Long>,
    val certificarConFechaHoy: Boolean,
)
