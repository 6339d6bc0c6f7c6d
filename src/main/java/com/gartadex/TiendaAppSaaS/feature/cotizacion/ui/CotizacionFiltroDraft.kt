package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

// Borrador de filtros y orden de la lista de cotizaciones.
data class CotizacionFiltroDraft(
    val clienteId: Long? = null,
    val clienteNombre: String? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val orden: CotizacionOrden? = null,
    val ascendente: Boolean = true
)
