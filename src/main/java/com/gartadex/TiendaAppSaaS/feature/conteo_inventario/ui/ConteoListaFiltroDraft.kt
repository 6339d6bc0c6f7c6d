package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Estado borrador de los filtros de la lista de conteos. */
data class ConteoListaFiltroDraft(
    val bodegaId: Long? = null,
    val soloMias: Boolean = false,
    val desde: String? = null,
    val hasta: String? = null,
) {
    /** Cantidad de filtros activos; el rango de fechas cuenta como uno. */
    val activos: Int
        get() = listOf(bodegaId != null, soloMias, desde != null || hasta != null).count { it }
}
