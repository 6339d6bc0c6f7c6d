package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

/**
 * Estado de filtros del historial de registros.
 * `null` en un campo = sin filtro.
 *
 * @property desde fecha mínima.
 * @property hasta fecha máxima.
 */
data class ConteoRegistrosFiltro(
    val q: String? = null,
    val usuarioEmpresaId: Long? = null,
    val bodegaId: Long? = null,
    val productoId: Long? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val orden: ConteoRegistrosOrden = ConteoRegistrosOrden.PREDETERMINADO
) {
    /** Cantidad de controles con valor, sin contar `q`; el rango de fechas cuenta como uno. */
    val activos: Int
        get() = listOf(
            usuarioEmpresaId != null,
            bodegaId != null,
            productoId != null,
            desde != null || hasta != null
        ).count { it }

    /**
     * Activos skips q, so a q alone leaves this false. Either date bound alone makes it true;
     * bodegaId plus both dates gives activos 2.
     */
    val hayFiltros: Boolean get() = activos > 0
}
