package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.UnidadLectura

/** Callbacks del contenido de rendimiento por producto, agrupados en un solo objeto. */
data class ProductoRendimientoCallbacks(
    val onRango: (RangoFecha) -> Unit = {},
    val onLectura: (UnidadLectura) -> Unit = {},
    val onRecargar: () -> Unit = {}
)
