package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.aVentaImpresion
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import java.util.concurrent.CancellationException

/**
 * Devuelve la venta lista para imprimir. Si el contenido no es la venta en sí y la
 * venta tiene FEL certificado, se obtiene el documento certificado del repositorio.
 */
suspend fun prepararVentaFel(
    felRepository: FelRepository,
    venta: VentaDetalleResponse,
    contenido: ContenidoDocumentoVenta,
): VentaDetalleResponse {
    if (ContenidoDocumentoVenta.resolver(venta, contenido) == ContenidoDocumentoVenta.VENTA) {
        // The sale content never calls the repository.
        return venta.takeIf { it.fel?.estado == "CERTIFICADO" }?.copy(fel = null) ?: venta
    }

    // Only a certified sale fetches the certified document. Any other estado, or a null fel,
    // prints the sale as is.
    if (venta.fel?.estado != "CERTIFICADO") return venta

    val documento = try {
        felRepository.obtenerDocumentoPorVenta(venta.id)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (cause: Exception) {
        throw ImpresoraException(
            "No se pudo obtener el documento certificado. Verifica tu conexión e intenta de nuevo.",
            cause = cause,
        )
    }
    return documento.aVentaImpresion(venta)
}
