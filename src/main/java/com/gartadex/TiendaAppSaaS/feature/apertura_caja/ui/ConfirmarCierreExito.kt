package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CierreTicketResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ComprobanteCierre
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TransferenciaCierre

import kotlinx.coroutines.flow.update

// Tras un cierre exitoso construimos el comprobante (ticket del servidor +
// lo dejado + los traslados válidos), pasamos al paso Éxito y lanzamos la
// impresión del comprobante.
internal suspend fun AperturaCajaViewModel.confirmarCierreExito(ticket: CierreTicketResponse, dejado: Decimal, form: CerrarCajaFormState, esAdmin: Boolean) {
    val comprobante = ComprobanteCierre(
        ticket = ticket,
        montoDejado = dejado,
        detalleDejado = form.detalleEfectivoDejado,
        transferencias = form.traslados
            .filter { it.esValido }
            .map {
                // Only entries passing esValido reach here; the !! relies on those having
                // montoValido set.
                TransferenciaCierre(
                    it.nombreFuente,
                    centavosADecimal(it.montoValido!!),
                )
            },
        // Nombre del admin que registró el cierre; null si no es admin.
        cerradoPorAdmin = if (esAdmin) {
            // Fallback label when the session has no user name.
            nombreUsuarioSesion() ?: "Administrador"
        } else {
            null
        },
    )
    // State switches to EXITO before printing, so the success step and receipt show even if
    // printing suspends or fails.
    _uiState.update { it.copy(pasoCierre = PasoCierre.EXITO, comprobanteCierre = comprobante) }
    imprimirComprobanteCierre()
}
