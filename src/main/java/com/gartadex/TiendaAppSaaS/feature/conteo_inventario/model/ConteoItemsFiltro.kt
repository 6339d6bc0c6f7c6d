/*
 * Holds the filter that listarItems requires.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

data class ConteoItemsFiltro(
    val q: String? = null,
    val usuarioEmpresaId: Long? = null,
    val bodegaId: Long? = null,
    val orden: ConteoItemsOrden = ConteoItemsOrden.PREDETERMINADO
) {
    /**
     * Counts only usuarioEmpresaId and bodegaId. For example, q = "abc" with a non-default orden
     * still gives 0, so hayFiltros is false.
     */
    val activos: Int
        get() = listOf(usuarioEmpresaId != null, bodegaId != null).count { it }

    val hayFiltros: Boolean
        get() = activos > 0
}
