/*
 * Holds an exported quotes file: its bytes, file name and export format.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoCotizaciones(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato,
)
