package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha

/**
 * Rangos de fecha disponibles en el reporte de productos.
 */
val RANGOS_PRODUCTOS = listOf(
    RangoFecha.HOY, RangoFecha.SEMANA, RangoFecha.MES, RangoFecha.ANIO,
)
