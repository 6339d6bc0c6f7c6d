package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Punto del scatter de productos. */
data class ScatterPunto(
    val productoId: Long,
    val nombre: String,
    val unidadesBase: Decimal,
    val ventasQ: Decimal,
    val utilidadQ: Decimal,
    val margenPct: Decimal,
    val cuadrante: CuadranteProducto,
)
