/*
 * Bundles purchase query criteria for the repository's paged listing and export; every field
 * defaults to null or false, so any subset can be given by name.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.domain

data class CompraFiltroConsulta(
    val proveedorId: Long? = null,
    val estadoCompra: String? = null,
    val estadoPago: String? = null,
    val pendientesPago: Boolean = false,
    val desde: String? = null,
    val hasta: String? = null,
    val q: String? = null,
    val orden: String? = null,
    val direccion: String? = null,
    val notaPendiente: Boolean = false,
)
