package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/**
 * Archivo de inventario listo para descargar.
 */
class ArchivoInventario(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato
)
