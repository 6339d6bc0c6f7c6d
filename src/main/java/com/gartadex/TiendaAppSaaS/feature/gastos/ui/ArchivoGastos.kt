/*
 * Pairs exported file bytes with their file name and export format.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoGastos(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato,
)
