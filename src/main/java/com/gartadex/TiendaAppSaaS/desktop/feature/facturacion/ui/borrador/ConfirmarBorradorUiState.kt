package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.FaltanteDetalle
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.math.BigDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol

/**
 * Every amount below is derived on each read from the cents fields and total, so only those fields
 * need updating.
 */
@Immutable
data class ConfirmarBorradorUiState(
    val cargando: Boolean = true,

    // === Datos de la venta ===
    val ventaId: Long = 0L,
    val numeroVenta: String = "",
    val clienteNombre: String = "Consumidor Final",
    val modalidadPago: ModalidadPago = ModalidadPago.CONTADO,
    val total: BigDecimal = BigDecimal.ZERO,
    val lineas: List<VentaDetalleLineaResponse> = emptyList(),
    val bodegaId: Long = 0L,
    val tipoVentaNombre: String = "DIRECTA",
    val clienteId: Long? = null,
    val observacion: String = "",
    val comentario: String = "",
    val nombreReferencia: String = "",

    // === Formulario de pago ===
    val tipoPago: TipoPagoVenta = TipoPagoVenta.EFECTIVO,
    /** Override del monto a cobrar (centavos). Null = total. */
    val montoCobrarCents: Long? = null,
    /** Monto RECIBIDO (centavos). */
    val montoRecibidoCents: Long? = null,
    val referencia: String = "",

    // === Acciones ===
    val isConfirmando: Boolean = false,
    val validandoStock: Boolean = false,
    /** Stock insuficiente detectado pre-confirmación. */
    val stockFaltantes: List<FaltanteDetalle> = emptyList(),
    val errorPago: String? = null,
    val errorConfirmar: Boolean = false,
    /** Diálogo para capturar `referencia`. */
    val mostrarDialogReferencia: Boolean = false,
    /** Resultado de la confirmación. */
    val resultado: ResultadoConfirmacion? = null,
    /** Detalle de la venta confirmada; null hasta que carga. */
    val ventaConfirmada: VentaDetalleResponse? = null,
    /** Estado de la impresión del ticket de la venta confirmada. */
    val impresion: EstadoImpresion = EstadoImpresion.Idle,
    /** true mientras se genera un documento para compartir. */
    val generandoCompartir: Boolean = false,
    /** Documento listo para compartir. */
    val compartir: DocumentoCompartible? = null,
    /** Error de generación del documento a compartir. */
    val errorCompartir: String? = null,
    /** Aviso tras compartir: (bandera, mensaje). */
    val avisoCompartir: Pair<Boolean, String>? = null,
    val avisoEnviado: String? = null,
) {
    val esCredito: Boolean get() = modalidadPago == ModalidadPago.CREDITO

    /** Texto del comprobante confirmado: número, cliente, método, total y cambio; null sin resultado. */
    val message: String?
        get() = resultado?.let { r ->
            fun q(v: BigDecimal) = Decimal(v.toPlainString()).formatCurrencyWithSymbol()
            listOfNotNull("Venta ${r.numeroVenta}", r.clienteNombre, r.metodo, "Total ${q(r.total)}",
                r.recibido?.let { "Recibido ${q(it)}" }, r.cambio?.takeIf { it.signum() > 0 }?.let { "Cambio ${q(it)}" })
                .joinToString(" · ")
        }
    /**
     * False for credit sales even when tipoPago remains EFECTIVO.
     */
    val entraEfectivo: Boolean
        get() = !esCredito && tipoPago == TipoPagoVenta.EFECTIVO

    /** Monto real a cobrar: override o total. */
    val montoCobrarNum: BigDecimal get() = montoCobrarCents
        ?.let { BigDecimal(it).movePointLeft(2) }
        ?: total
    /**
     * Cents become two decimals: 12345 → 123.45; null reads as 0.
     */
    val montoRecibidoNum: BigDecimal get() = montoRecibidoCents
        ?.let { BigDecimal(it).movePointLeft(2) }
        ?: BigDecimal.ZERO
    /** Cambio cliente = recibido - cobrar. Solo ≥ 0 (si negativo, mostrar 0). */
    val cambio: BigDecimal
        get() = (montoRecibidoNum - montoCobrarNum).max(BigDecimal.ZERO)

    /** True si el efectivo recibido NO alcanza el monto a cobrar (NO permite confirmar). */
    val advertenciaMontoInsuficiente: Boolean
        get() = entraEfectivo &&
            (montoRecibidoCents ?: 0L) > 0L &&
            montoRecibidoNum < montoCobrarNum

    /** True si el efectivo recibido es más del doble del monto a cobrar (advertencia). */
    val advertenciaMontoExcesivo: Boolean
        get() = (montoRecibidoCents ?: 0L) > 0L &&
            montoRecibidoNum > montoCobrarNum.multiply(BigDecimal(2))

    /**
     * A null or zero override never warns; e.g. total 50.00 with override 100.01 warns.
     */
    val advertenciaCobrarExcesivo: Boolean
        get() = (montoCobrarCents ?: 0L) > 0L &&
            montoCobrarNum > total.multiply(BigDecimal(2))

    val puedeConfirmar: Boolean
        get() = when {
            // Checked first, so even credit sales stay blocked while loading, confirming or
            // validating stock.
            isConfirmando || cargando || validandoStock -> false
            // Credit skips every amount check, even when the total is zero.
            esCredito -> true
            else -> when (tipoPago) {
                // Cash needs a positive amount and received ≥ amount; a null received amount
                // counts as 0, so nothing is confirmable until it is entered.
                TipoPagoVenta.EFECTIVO -> montoCobrarNum.signum() > 0 && montoRecibidoNum >= montoCobrarNum
                // Card and transfer ignore the received amount entirely.
                TipoPagoVenta.TARJETA, TipoPagoVenta.TRANSFERENCIA -> montoCobrarNum.signum() > 0
            }
        }
}
