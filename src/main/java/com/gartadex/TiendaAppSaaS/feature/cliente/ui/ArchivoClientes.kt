/*
 * Pairs raw file bytes with a file name and the ExportFormato they use.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoClientes(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato
)
