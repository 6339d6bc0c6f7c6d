/*
 * Immutable filters for a count listing: status, page size, warehouse, own-only flag and date
 * range.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

data class ConteoConsulta(
    val estado: String?,
    val pageSize: Int,
    val bodegaId: Long? = null,
    val soloMias: Boolean = false,
    val desde: String? = null,
    val hasta: String? = null
)
