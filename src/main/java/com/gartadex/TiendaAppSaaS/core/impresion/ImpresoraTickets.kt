package com.gartadex.TiendaAppSaaS.core.impresion

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ComprobanteCierre
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta

/**
 * Impresión de tirillas/tickets. Cada equipo aporta su propia implementación.
 */
interface ImpresoraTickets {

    /** `true` cuando hay una impresora configurada. */
    fun configurada(): Boolean

    /**
     * Imprime la venta en la tirilla.
     */
    suspend fun imprimirVenta(
        venta: VentaDetalleResponse,
        contenido: ContenidoDocumentoVenta = ContenidoDocumentoVenta.AUTOMATICO
    ): Result<Unit>

    /**
     * Imprime una COTIZACIÓN. Por defecto falla con [ImpresoraException] (impresora ausente);
     * las implementaciones con impresora la sobreescriben.
     */
    suspend fun imprimirCotizacion(venta: VentaDetalleResponse): Result<Unit> =
        Result.failure(ImpresoraException("No hay impresora en este equipo."))

    /**
     * Imprime la factura y la venta asociada.
     */
    suspend fun imprimirFacturaYVenta(venta: VentaDetalleResponse): Result<Unit>

    /** Imprime el estado de cuenta de la venta. */
    suspend fun imprimirEstadoCuenta(venta: VentaDetalleResponse): Result<Unit>

    /** Imprime un comprobante de abono individual. */
    suspend fun imprimirComprobanteAbono(
        venta: VentaDetalleResponse,
        abono: VentaPagoDetalleItemResponse
    ): Result<Unit>

    /**
     * Abre el cajón si, y solo si, el turno activo es de este usuario ([aperturaCajaId] = la
     * apertura con la que está logueado).
     */
    suspend fun abrirCajonSiTurnoPropio(aperturaCajaId: Long?)

    /**
     * Abre el cajón sin condiciones. Los POS sin cajón ignoran la llamada (no-op por defecto).
     */
    suspend fun abrirCajonEfectivo() {}

    /** Imprime el comprobante de cierre de turno. Por defecto falla: no hay impresora. */
    suspend fun imprimirCierreTurno(datos: ComprobanteCierre): Result<Unit> =
        Result.failure(ImpresoraException("No hay impresora en este equipo."))

    /** Emite un sonido de éxito o de aviso; no-op por defecto. */
    fun sonar(exito: Boolean) {}

    /**
     * Título a usar en el ticket. `null` = no determinable (valor por defecto).
     */
    suspend fun tituloTicket(): String? = null
}
