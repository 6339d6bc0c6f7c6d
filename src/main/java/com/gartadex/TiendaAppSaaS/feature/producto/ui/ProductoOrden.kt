/*
 * Sort choices for products, each with an apiValue string, a label and a DireccionLabels kind:
 * TEXTO for name and code, NUMERICO for stock and cost, FECHA for registro.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.ui.common.components.filtros.DireccionLabels

enum class ProductoOrden(
    val apiValue: String,
    val label: String,
    val dir: DireccionLabels
) {
    NOMBRE("nombre", "Nombre", DireccionLabels.TEXTO),
    CODIGO("codigo", "Código", DireccionLabels.TEXTO),
    STOCK("stock", "Stock", DireccionLabels.NUMERICO),
    COSTO("costo", "Costo", DireccionLabels.NUMERICO),
    REGISTRO("registro", "Fecha de registro", DireccionLabels.FECHA)
}
