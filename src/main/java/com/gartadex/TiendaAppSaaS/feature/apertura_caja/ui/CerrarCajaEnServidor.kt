/*
 * Sends the cash-register close to the server and returns the server's close ticket. The admin
 * flag picks either the admin or the regular repository call. Both requests carry the declared
 * amount, the cash breakdown from the form, the amount and denominations left for the next shift,
 * and the transfers. Only the admin request adds a reason.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaAdminRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.TrasladoCierreRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CierreTicketResponse

/**
 * The observations field is trimmed and sent as null when blank: "  " becomes null, and " ok "
 * becomes "ok".
 */
internal suspend fun AperturaCajaViewModel.cerrarCajaEnServidor(esAdmin: Boolean, id: Long, monto: Decimal, form: CerrarCajaFormState, dejado: Decimal, traslados: List<TrasladoCierreRequest>): CierreTicketResponse = if (esAdmin) {
    // Admin path: motivoAdmin is trimmed but still sent when empty, unlike the observations.
    repository.cerrarCajaAdmin(
        id,
        CerrarCajaAdminRequest(
            montoCierreDeclarado = monto,
            detalleEfectivoCierre = form.detalleEfectivoCierre,
            observacionesCierre = form.observacionesCierre.trim().takeIf { it.isNotBlank() },
            motivoAdmin = form.motivoAdmin.trim(),
            // Denominaciones de lo que se deja + los traslados por canal.
            detalleEfectivoDejado = form.detalleEfectivoDejado,
            montoDejadoSiguienteTurno = dejado,
            traslados = traslados,
        ),
    )
} else {
    // Regular path: the same payload without the admin reason.
    repository.cerrarCaja(
        id,
        CerrarCajaRequest(
            montoCierreDeclarado = monto,
            detalleEfectivoCierre = form.detalleEfectivoCierre,
            // Campo opcional: null si el usuario lo dejó vacío.
            observacionesCierre = form.observacionesCierre.trim().takeIf { it.isNotBlank() },
            // Denominaciones de lo que se deja + los traslados por canal.
            detalleEfectivoDejado = form.detalleEfectivoDejado,
            montoDejadoSiguienteTurno = dejado,
            traslados = traslados,
        ),
    )
}
