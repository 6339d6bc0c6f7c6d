/*
 * Holds the immutable state of a payment-collection form; being a data class, it can be changed
 * through copy().
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

/**
 * A new form starts with cash payment, no amounts (in cents, null when unset), an empty reference,
 * the selector closed, not submitting, and no errors.
 */
data class CobroCuentaForm(
    val tipoPago: TipoPagoVenta = TipoPagoVenta.EFECTIVO,
    val montoCents: Long? = null,
    val montoRecibidoCents: Long? = null,
    val referencia: String = "",
    val errorMonto: String? = null,
    val fuenteSeleccionada: FuenteCobroItemResponse? = null,
    val errorFuente: String? = null,
    val selectorAbierto: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
