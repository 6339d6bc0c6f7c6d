package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

/** Archivo exportado de préstamos: bytes, nombre y formato. */
class ArchivoPrestamos(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato,
)
