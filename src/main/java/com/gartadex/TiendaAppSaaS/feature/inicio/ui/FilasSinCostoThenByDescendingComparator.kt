package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto

/** A igualdad, el que más se cobró va primero. */
private fun Comparator<VentaSinCostoProducto>.FilasSinCostoThenByDescendingComparator(): Comparator<VentaSinCostoProducto> =
    this.thenByDescending { it.cobradoQ.aproximado() }
