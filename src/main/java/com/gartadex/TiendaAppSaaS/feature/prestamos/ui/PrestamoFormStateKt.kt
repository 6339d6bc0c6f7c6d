/*
 * Maps a loan detail response to the edit form's state, converting the amount to cents and turning
 * a null note into an empty string. The form is limited to the note when the payment state
 * resolves to PAGADO.
 */
@file:JvmName("PrestamoFormStateKt")

package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo

fun PrestamoDetalleResponse.toEditFormState(): PrestamoEditFormState {
    return PrestamoEditFormState(
        fechaPrestamo = this.fechaPrestamo,
        fechaLimite = this.fechaLimite,
        nota = this.nota ?: "",
        puedeEditarMonto = this.puedeEditarMonto,
        montoCents = this.monto.aCentavos(),
        soloNota = EstadoPagoPrestamo.from(this.estadoPago) == EstadoPagoPrestamo.PAGADO
    )
}
