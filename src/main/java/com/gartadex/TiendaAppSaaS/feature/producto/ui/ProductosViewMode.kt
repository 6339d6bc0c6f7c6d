package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Two layouts for showing products: a list or a grid.
 */
enum class ProductosViewMode { LIST, GRID }
