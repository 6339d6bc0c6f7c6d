package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

/** PDF del reporte de productos. */
class PdfReporteProducto(val contenido: ByteArray, val nombre: String)
