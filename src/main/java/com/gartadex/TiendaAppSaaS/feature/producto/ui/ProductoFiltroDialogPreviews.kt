/*
 * Shows ProductoFiltroDialog with fixed sample filters, lists and no-op lambdas so it can render
 * without live data, and also holds a row-scoped "Cancelar" label.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun ProductoFiltroDialogPreview() {
    // One instance serves both as the active filter and as a list entry, so the selection matches
    // an item in the list.
    val departamentoSeleccionado = DepartamentoFiltroResponse(id = 2L, nombre = "Bebidas")

    // Arguments are positional, and the seven empty lambdas do nothing when invoked.
    ProductoFiltroDialog(
        ProductoFiltros(
            departamento = departamentoSeleccionado,
            stock = ProductoStockFiltro.CON_STOCK,
            orden = ProductoOrden.COSTO
        ),
        listOf(
            DepartamentoFiltroResponse(id = 1L, nombre = "Abarrotes"),
            departamentoSeleccionado,
            DepartamentoFiltroResponse(id = 3L, nombre = "Limpieza")
        ),
        false,
        null,
        listOf(
            CategoriaFiltroResponse(id = 1L, nombre = "Gaseosas"),
            CategoriaFiltroResponse(id = 2L, nombre = "Jugos")
        ),
        false,
        null,
        {},
        {},
        {},
        {},
        {},
        {},
        {}
    )
}

@Composable
private fun RowScope.CancelarTextButtonContent() {
    AppText("Cancelar")
}
