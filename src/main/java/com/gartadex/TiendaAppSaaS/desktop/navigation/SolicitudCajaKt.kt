/*
 * Handles a request to return to a draft sale in three guarded steps: enter the caller's own cash
 * register, check that the draft still exists, then wait for the summary state to show that
 * register before opening the sale. If a step fails, a warning goes out through avisar and the
 * function stops. The warning title and texts are shared constants.
 */
@file:JvmName("SolicitudCajaKt")

package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

const val TITULO_VENTA_PENDIENTE = "Venta pendiente"
const val AVISO_SIN_TURNO =
    "Tu turno ya no está abierto en este equipo. Abre la caja para confirmar la venta pendiente."
const val AVISO_BORRADOR_NO_ENCONTRADO =
    "No se encontró la venta pendiente. Puede que ya la hayan confirmado o descartado."

/**
 * Atiende una solicitud de retorno a una venta borrador: entra a la caja propia,
 * verifica el borrador y abre la venta en el resumen.
 */
suspend fun atenderSolicitudCaja(
    solicitud: SolicitudCaja,
    caja: AperturaCajaViewModel,
    resumen: CajaResumenViewModel,
    ventas: VentaRemoteRepository?,
    mostrarSeccion: (CajaPrincipalSeccion) -> Unit,
    avisar: (UiMessage) -> Unit,
) {
    // A null opening id means no open shift on this machine, so the summary section is never
    // shown.
    val aperturaId = caja.entrarCajaPropia()
    if (aperturaId == null) {
        avisar(
            OverlayMessages.advertencia(
                TITULO_VENTA_PENDIENTE,
                AVISO_SIN_TURNO,
            )
        )
        return
    }
    mostrarSeccion(CajaPrincipalSeccion.RESUMEN)

    // Confirma el borrador contra el backend; sin repositorio se da por válido.
    val existeBorrador = when {
        ventas == null -> true
        else -> try {
            ventas.obtenerVenta(solicitud.ventaBorradorId).estadoVenta == "BORRADOR"
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops. Any other error counts as a
            // missing draft, as does a sale whose state is not "BORRADOR".
            throw ce
        } catch (e: Exception) {
            false
        }
    }
    if (!existeBorrador) {
        avisar(
            OverlayMessages.advertencia(
                TITULO_VENTA_PENDIENTE,
                AVISO_BORRADOR_NO_ENCONTRADO,
            )
        )
        return
    }

    // Espera a que el resumen refleje la apertura antes de abrir la venta.
    withTimeoutOrNull(10_000L) {
        // first suspends until a state carries the same opening id. After 10 seconds the timeout
        // gives null, and the not-found warning is reused.
        resumen.uiState.first { it.apertura?.id == aperturaId }
    } ?: run {
        avisar(
            OverlayMessages.advertencia(
                TITULO_VENTA_PENDIENTE,
                AVISO_BORRADOR_NO_ENCONTRADO,
            )
        )
        return
    }
    // This runs only after all three checks have passed.
    resumen.verVenta(solicitud.ventaBorradorId)
}
