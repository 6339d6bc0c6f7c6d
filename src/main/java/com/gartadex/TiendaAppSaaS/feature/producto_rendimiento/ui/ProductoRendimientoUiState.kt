package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimiento
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.UnidadLectura

/** Estado del indicador de rendimiento por producto. */
data class ProductoRendimientoUiState(
    val rango: RangoFecha = RangoFecha.SEMANA,
    val rendimiento: ProductoRendimiento? = null,
    /** null = usar la lectura sugerida por el dominio. */
    val lectura: UnidadLectura? = null,
    val cargando: Boolean = false,
    val tieneRendimiento: Boolean = false,
    val error: String? = null,
    val sinPermiso: Boolean = false
) {
    /** Lectura efectiva: la elegida o, si no, la sugerida por el dominio. */
    val lecturaEfectiva: UnidadLectura? get() = lectura ?: rendimiento?.lecturaSugerida
}
