package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

/**
 * Borrador editable de los filtros de proveedor.
 */
data class ProveedorFiltroDraft(
    val estado: Boolean? = null,
    val permiteCredito: Boolean? = null,
    val soloConDeuda: Boolean? = null,
    val orden: ProveedorOrden? = null,
    val ascendente: Boolean = true,
)
