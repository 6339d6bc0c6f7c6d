/*
 * Pairs raw PDF bytes with a name; as a plain class, instances compare by reference.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

class PdfFiscal(
    val contenido: ByteArray,
    val nombre: String,
)
