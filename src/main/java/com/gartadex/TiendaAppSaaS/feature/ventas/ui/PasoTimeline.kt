/*
 * File-private row pairing an EstadoLogistico with label, nullable note, date and user, and step
 * status.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico

private data class PasoTimeline(
    val estado: EstadoLogistico,
    val label: String,
    val nota: String?,
    val fecha: String?,
    val usuario: String?,
    val estadoPaso: EstadoPaso
)
