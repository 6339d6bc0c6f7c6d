/*
 * Immutable state of a payment form: amounts are nullable cent counts, errors are kept per field,
 * and it also holds the chosen collection source, a submitting flag and receipt-printing progress;
 * every field is val, so updates go through copy().
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

/**
 * Only esSaldar has no default and must always be given; the rest start empty, not submitting,
 * with receipt printing on.
 */
data class AbonoFormUi(
    val esSaldar: Boolean,
    val tipoPago: TipoPagoVenta = TipoPagoVenta.EFECTIVO,
    val montoCents: Long? = null,
    val montoRecibidoCents: Long? = null,
    val referencia: String = "",
    val montoError: String? = null,
    val fuenteSeleccionada: FuenteCobroItemResponse? = null,
    val fuenteError: String? = null,
    val mostrarSelectorFuente: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val imprimirComprobante: Boolean = true,
    val comprobanteFase: ComprobanteFase = ComprobanteFase.NINGUNA,
    val comprobanteError: EstadoImpresion.Error? = null,
)
