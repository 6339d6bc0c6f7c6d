package com.gartadex.TiendaAppSaaS.feature.proveedor.domain

/**
 * Filtros de consulta del listado de proveedores.
 */
data class ProveedorFiltroConsulta(
    val q: String? = null,
    val estado: Boolean? = null,
    val permiteCredito: Boolean? = null,
    val conDeuda: Boolean? = null,
    val orden: String? = null,
    val direccion: String? = null,
)
