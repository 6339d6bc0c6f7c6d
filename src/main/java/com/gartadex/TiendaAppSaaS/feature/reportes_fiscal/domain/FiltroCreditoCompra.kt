package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/** Filtro del listado de compras por crédito fiscal. */
enum class FiltroCreditoCompra(val etiqueta: String) {
    /**
     * etiqueta holds the Spanish display text for each filter option.
     */
    TODAS("Todas"),
    CON("Con crédito"),
    SIN("Sin crédito")
}
