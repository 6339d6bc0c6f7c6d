package com.gartadex.TiendaAppSaaS.feature.ventas.model

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

/**
 * Tipo de documento a emitir al entregar una venta.
 *
 * - [FACTURA]: comprobante fiscal.
 * - [VENTA]: documento interno.
 * - [AUTOMATICO]: valor por defecto; se resuelve según el estado de certificación (ver
 *   [resolver]).
 */
enum class ContenidoDocumentoVenta {
    AUTOMATICO,
    FACTURA,
    VENTA;

    companion object {
        /**
         * Resuelve [AUTOMATICO] contra el estado de certificación de la venta.
         * Un valor explícito (FACTURA/VENTA) se devuelve tal cual. Si el estado es desconocido,
         * se decide por el estado FEL de la venta.
         */
        fun resolver(venta: VentaDetalleResponse, eleccion: ContenidoDocumentoVenta): ContenidoDocumentoVenta {
            // An explicit choice overrides certification state, so DTE_PARCIAL sales, where
            // requiereEleccion is true, keep the picked type.
            if (eleccion != AUTOMATICO) return eleccion
            // Null or unknown strings become DESCONOCIDO and reach the else branch; a missing fel
            // there yields VENTA.
            return when (EstadoCertificacionVenta.from(venta.estadoCertificacion)) {
                EstadoCertificacionVenta.DTE_COMPLETA,
                EstadoCertificacionVenta.DTE_PARCIAL -> FACTURA
                // Batch-certified sales also resolve to VENTA.
                EstadoCertificacionVenta.CONSOLIDADA,
                EstadoCertificacionVenta.SIN_CERTIFICAR -> VENTA
                else -> if (venta.fel?.estado == "CERTIFICADO") FACTURA else VENTA
            }
        }

        /** True cuando la venta tiene certificación parcial y se debe elegir explícitamente. */
        fun requiereEleccion(venta: VentaDetalleResponse): Boolean =
            EstadoCertificacionVenta.from(venta.estadoCertificacion) == EstadoCertificacionVenta.DTE_PARCIAL
    }
}
