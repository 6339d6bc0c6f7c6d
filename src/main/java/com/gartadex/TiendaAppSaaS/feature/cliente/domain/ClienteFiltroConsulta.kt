/*
 * Optional client list filters, all null by default, shared by the repository's paginated listing
 * and export.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.domain

data class ClienteFiltroConsulta(
    val q: String? = null,
    val soloActivos: Boolean? = null,
    val permiteCredito: Boolean? = null,
    val conDeuda: Boolean? = null,
    val segmentoUbicacionId: Long? = null,
    val orden: String? = null,
    val direccion: String? = null,
)
