/*
 * Optional filters for loan listing and export; every field defaults to null, so callers set only
 * those they need.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.domain

data class PrestamoFiltroConsulta(
    val tipo: String? = null,
    val estadoPago: String? = null,
    val contraparteTipo: String? = null,
    val contraparteId: Long? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val q: String? = null,
    val soloActivos: Boolean? = null,
)
