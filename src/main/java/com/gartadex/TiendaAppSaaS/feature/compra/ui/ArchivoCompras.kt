package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/** Archivo exportado de Compras. */
class ArchivoCompras(val contenido: ByteArray, val nombre: String, val formato: ExportFormato)
