package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Producto con su cantidad disponible en unidad base. */
data class TransProductoUi(
    val productoId: Long,
    val nombre: String,
    val codigo: String?,
    val disponibleBase: Decimal
)
