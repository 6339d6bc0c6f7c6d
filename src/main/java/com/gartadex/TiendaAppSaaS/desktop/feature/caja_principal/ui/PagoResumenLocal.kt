package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Immutable

/** Desglose de un pago. */
@Immutable
data class PagoResumenLocal(
    val tipoPago: String,
    val montoCentavos: Long,
    val recibidoCentavos: Long?,
    val referencia: String?,
) {
    /** Cambio a devolver (nunca negativo); null si no se registró lo recibido. */
    val cambioCentavos: Long? get() =
        recibidoCentavos?.let { (it - montoCentavos).coerceAtLeast(0) }
}
