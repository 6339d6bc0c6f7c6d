/*
 * Immutable pair of a title and a DestinoSupervision; DetalleSupervision holds a list of these.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

data class VinculoSupervision(
    val titulo: String,
    val destino: DestinoSupervision
)
