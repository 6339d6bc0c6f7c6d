package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Tamaño de página del catálogo. */
private const val PAGINA_CATALOGO = 60

/** Debounce del campo de búsqueda. */
private const val BUSQUEDA_DEBOUNCE_MS = 150L

/**
 * Re-etiqueta "Pedido N" / "Cotización N" en el orden de la lista, con un
 * contador propio para cada tipo.
 */
private fun renumerarPedidos(pedidos: List<PedidoUiModel>): List<PedidoUiModel> {
    var np = 0
    var nc = 0
    // Every type other than COTIZACION counts as a pedido. For example, P, C, P become Pedido 1,
    // Cotización 1, Pedido 2.
    return pedidos.map { p ->
        val etiqueta = if (p.tipo == TipoPedido.COTIZACION) {
            "Cotización ${++nc}"
        } else {
            "Pedido ${++np}"
        }
        p.copy(etiqueta = etiqueta)
    }
}
