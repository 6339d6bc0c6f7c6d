/*
 * Immutable state of a return form for one sale, holding its lines, motivo, total split into
 * credit and cash portions, fuente choices and submission status.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion

data class DevolucionFormUi(
    val ventaId: Long,
    val numeroVenta: String?,
    val saldoPendiente: Decimal,
    val esFacturada: Boolean,
    val lineas: List<DevolucionLineaUi>,

    val motivo: MotivoDevolucion? = null,
    val motivoError: String? = null,
    val nota: String = "",

    val total: Decimal = Decimal.ZERO,
    val porcionCredito: Decimal = Decimal.ZERO,
    val porcionEfectivo: Decimal = Decimal.ZERO,

    val fuentes: List<FuenteDevolucionOption> = emptyList(),
    val isCargandoFuentes: Boolean = false,
    val fuenteSeleccionadaId: Long? = null,

    val isSubmitting: Boolean = false,
    val error: String? = null,
) {
    /**
     * A fuente is required only when the cash portion is strictly positive.
     */
    val requiereFuente: Boolean get() = porcionEfectivo.signum() > 0
    /**
     * Example: with total 10, porcionEfectivo 0 and a motivo set, confirming is allowed without a
     * fuente.
     */
    val puedeConfirmar: Boolean
        get() = !isSubmitting && total.signum() > 0 && motivo != null &&
            (!requiereFuente || fuenteSeleccionadaId != null)
}
