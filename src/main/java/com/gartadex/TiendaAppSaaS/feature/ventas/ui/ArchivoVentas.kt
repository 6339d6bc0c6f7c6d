/*
 * Holds an exported sales file's raw bytes, file name and export format.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

class ArchivoVentas(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato,
)
