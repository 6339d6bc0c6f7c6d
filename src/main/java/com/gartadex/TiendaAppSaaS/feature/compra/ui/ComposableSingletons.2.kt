package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

internal object ComposableSingletons {
    /**
     * Icon has no contentDescription, so it carries no accessible label of its own.
     */
    val lambda_1: @Composable () -> Unit = {
        AppIcon(
            icon = AppIcons.search,
            contentDescription = null
        )
    }
    /**
     * Fixed sample data with no-op callbacks; selectedProductoId 2L matches the second sample, and
     * maxResultados 5 exceeds the three items, so no result is cut off.
     */
    val lambda_2: @Composable () -> Unit = {
        val productos: List<ProductoConPresentacionesLocal> = listOf(
            productoEjemplo(1L, "Agua Pura Salvavidas 600 ml", 120.0),
            productoEjemplo(2L, "Café molido La Bendición", 18.0),
            productoEjemplo(3L, "Servilletas desechables", 0.0, incluyeVentaVarios = false)
        )
        ProductoSelectorCompra(
            productos = productos,
            query = "",
            onQueryChange = {},
            onProductoSelected = {},
            onClearSelection = {},
            selectedProductoId = 2L,
            maxResultados = 5
        )
    }
}
