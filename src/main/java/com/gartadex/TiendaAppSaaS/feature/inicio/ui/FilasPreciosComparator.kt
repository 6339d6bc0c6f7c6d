package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem

/** Primero los de mayor variación de costo. */
private fun FilasPreciosComparator() =
    compareByDescending<PrecioSinAjustarItem> { it.variacionCostoPct.aproximado() }
