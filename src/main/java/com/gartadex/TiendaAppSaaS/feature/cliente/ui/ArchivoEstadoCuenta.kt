/*
 * Same shape as ArchivoClientes: raw bytes, a file name and an ExportFormato.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoEstadoCuenta(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato
)
