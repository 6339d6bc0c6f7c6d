/*
 * Holds an exported supplier file's bytes, file name and export format together.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoProveedores(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato,
)
