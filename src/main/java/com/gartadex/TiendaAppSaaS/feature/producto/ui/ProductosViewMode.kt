package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Declaration order fixes ordinals; reordering changes them.
 */
internal enum class ProductosViewMode { LIST, GRID }
