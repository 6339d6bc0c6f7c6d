package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem

/**
 * Acciones agrupadas.
 */
data class ReporteProductosActions(
    val cambiarRango: (RangoFecha) -> Unit = {},
    val refresh: () -> Unit = {},
    val cambiarMetricaVendido: (MetricaVendido) -> Unit = {},
    val cambiarMetricaUtilidad: (MetricaUtilidad) -> Unit = {},
    val abrirAlerta: (AlertaProducto) -> Unit = {},
    val cerrarAlerta: () -> Unit = {},
    val reintentarAlerta: (AlertaProducto) -> Unit = {},
    val descargarPdf: (AlertaProducto) -> Unit = {},
    val cerrarAvisoPdf: () -> Unit = {},
    val abrirFicha: (Long) -> Unit = {},
    val cerrarFicha: () -> Unit = {},
    val reintentarFicha: () -> Unit = {},
    val abrirCorregirCosto: (CostoReferenciaSospechosoItem) -> Unit = {},
    val cerrarCorregirCosto: () -> Unit = {},
    val confirmarCorregirCosto: () -> Unit = {},
)
