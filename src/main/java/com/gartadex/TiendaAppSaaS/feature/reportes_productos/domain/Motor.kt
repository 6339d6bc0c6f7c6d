package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Aportación de un producto a la utilidad total del negocio. */
data class Motor(
    val productoId: Long,
    val nombre: String,
    val utilidadQ: Decimal,
    val porcentajeDeUtilidad: Decimal,
)
