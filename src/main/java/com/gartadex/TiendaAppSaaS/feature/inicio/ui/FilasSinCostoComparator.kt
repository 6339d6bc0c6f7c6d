package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto

/** Primero los que siguen sin costo. */
private fun FilasSinCostoComparator() = compareByDescending<VentaSinCostoProducto> { it.aunSinCosto }
