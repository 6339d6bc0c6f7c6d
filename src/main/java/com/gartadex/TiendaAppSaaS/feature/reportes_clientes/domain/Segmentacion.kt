/*
 * Groups client counts by type and by location, plus totals of new, active and inactive clients.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

data class Segmentacion(
    val porTipo: List<SegmentoTipo>,
    val porUbicacion: List<SegmentoUbicacion>,
    val nuevos: Long,
    val activos: Long,
    val inactivos: Long,
) {
    companion object {
        /**
         * Gives no segments and all three totals at zero, as a neutral default.
         */
        fun vacia() = Segmentacion(emptyList(), emptyList(), 0, 0, 0)
    }
}
