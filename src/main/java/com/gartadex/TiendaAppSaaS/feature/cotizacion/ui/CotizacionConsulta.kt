package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

/** Filtros y paginación para consultar cotizaciones. */
data class CotizacionConsulta(
    val estado: String?,
    val clienteId: Long?,
    val desde: String?,
    val hasta: String?,
    val orden: String?,
    val direccion: String?,
    val size: Int,
)
