package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse

/** Filtros de la lista de productos. */
data class ProductoFiltros(
    /** `null` = todos. */
    val estado: Boolean? = null,
    /** `null` = todos. */
    val departamento: DepartamentoFiltroResponse? = null,
    /** `null` = todas. */
    val categoria: CategoriaFiltroResponse? = null,
    val stock: ProductoStockFiltro = ProductoStockFiltro.TODOS,
    val soloNuevos: Boolean = false,
    /** `null` = orden predeterminado. */
    val orden: ProductoOrden? = null,
    val ascendente: Boolean = true,
) {
    /** Cuántos criterios están activos. */
    val cantidad: Int get() = listOfNotNull(
        estado, departamento, categoria, stock.conStock, orden, true.takeIf { soloNuevos },
    ).size

    /** `true` si se aplica alguna restricción fuera del orden. */
    val recortan: Boolean
        get() = estado != null || departamento != null || categoria != null ||
            stock != ProductoStockFiltro.TODOS || soloNuevos
}
