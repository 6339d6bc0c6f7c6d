/*
 * Bundles file bytes, a file name and an ExportFormato; as a plain class it compares by identity,
 * not content.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato

class ArchivoEstadoCuenta(
    val contenido: ByteArray,
    val nombre: String,
    val formato: ExportFormato
)
