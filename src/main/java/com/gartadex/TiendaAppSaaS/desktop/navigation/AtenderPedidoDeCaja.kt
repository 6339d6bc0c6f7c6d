/*
 * Takes the pending cash-register request, clears it, makes sure the register is loaded, and
 * passes the request to atenderSolicitudCaja. The collaborators come from Koin's global container.
 * The section switch and user notices go in as callbacks that write to Compose state and to the
 * message bus.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

/**
 * Procesa la solicitud pendiente de caja: limpia la solicitud, carga la
 * caja si es necesario y delega en [atenderSolicitudCaja].
 */
internal suspend fun atenderPedidoDeCaja(
    solicitudCaja: MutableStateFlow<SolicitudCaja?>,
    caja: AperturaCajaViewModel,
    resumenSolicitud: CajaResumenViewModel,
    solicitud: State<SolicitudCaja?>,
    seccionCaja: MutableState<CajaPrincipalSeccion>,
) {
    // The request is kept in pedida before the flow is set to null, so clearing the flow does not
    // lose it.
    val pedida = solicitud.value ?: return
    solicitudCaja.value = null

    val koin = GlobalContext.get()
    caja.cargarSiEsNecesario()

    atenderSolicitudCaja(
        solicitud = pedida,
        caja = caja,
        resumen = resumenSolicitud,
        ventas = koin.getOrNull<VentaRemoteRepository>(),
        mostrarSeccion = { seccionCaja.value = it },
        avisar = { mensaje ->
            koin.getOrNull<UiMessageBus>()?.emit(mensaje)
        },
    )
}
