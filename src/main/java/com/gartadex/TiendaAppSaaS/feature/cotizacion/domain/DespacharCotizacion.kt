package com.gartadex.TiendaAppSaaS.feature.cotizacion.domain

import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CambiarEstadoCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse

/**
 * Despacha una cotización a una venta en la bodega [BODEGA_OPERATIVA]. Devuelve la venta creada.
 *
 * - Si el estado actual no es [EstadoCotizacion.ACEPTADA] se acepta primero
 *   (si ya venía ACEPTADA no hay transición).
 */
class DespacharCotizacion(private val repository: CotizacionRepository) {

    suspend operator fun invoke(id: Long, estadoActual: String?): VentaLigeroResponse {
        // A null or unknown state maps to BORRADOR, so it is accepted first.
        if (EstadoCotizacion.from(estadoActual) != EstadoCotizacion.ACEPTADA) {
            repository.cambiarEstado(
                id, CambiarEstadoCotizacionRequest(EstadoCotizacion.ACEPTADA.value)
            )
        }
        // This runs only after cambiarEstado returns. If that call throws, no conversion is
        // attempted.
        return repository.convertirAVenta(id, bodegaId = BODEGA_OPERATIVA)
    }

    companion object {
        // Bodega fija usada para el despacho.
        const val BODEGA_OPERATIVA: Long = 1L
    }
}
