/*
 * Carries exported file bytes together with a file name and ExportFormato.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoProductos(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato
)
