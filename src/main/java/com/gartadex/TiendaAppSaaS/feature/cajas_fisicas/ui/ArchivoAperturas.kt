/*
 * Holds an exported file's bytes and name, with PDF as the default format.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoAperturas(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato = ExportFormato.PDF
)
