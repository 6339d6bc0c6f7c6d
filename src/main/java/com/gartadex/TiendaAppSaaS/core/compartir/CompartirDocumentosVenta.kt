/*
 * Declares sale-document sharing: preparar builds the per-format files from a
 * VentaDetalleResponse, and the returned ArchivoCompartible values then go to the clipboard, open,
 * show-in-folder or save-as calls.
 */
package com.gartadex.TiendaAppSaaS.core.compartir

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta

interface CompartirDocumentosVenta {
    /**
     * By default it builds a non-quotation document with AUTOMATICO content, and the outcome comes
     * wrapped in Result.
     */
    suspend fun preparar(
        venta: VentaDetalleResponse,
        comoCotizacion: Boolean = false,
        contenido: ContenidoDocumentoVenta = ContenidoDocumentoVenta.AUTOMATICO,
    ): Result<DocumentoCompartible>

    fun recordarFormato(formato: FormatoCompartir)
    fun copiarAlPortapapeles(archivo: ArchivoCompartible): Boolean
    fun abrir(archivo: ArchivoCompartible): Boolean
    fun mostrarEnCarpeta(archivo: ArchivoCompartible): Boolean
    suspend fun guardarComo(archivo: ArchivoCompartible): Result<Boolean>
}
