package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.desktop.feature.empresa.VistaPreviaTicketEmpresa
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraTicketsDesktop
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiFacturasViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanContent
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanViewModel
import org.koin.core.context.GlobalContext

@Composable
private fun ticketPreviewPanel(
    impresoraTickets: ImpresoraTicketsDesktop,
    config: ConfiguracionTicketResponse,
    modifier: Modifier,
) {
    VistaPreviaTicketEmpresa(impresoraTickets, config, modifier)
}

// ── Mi plan ─────────────────────────────────────────────────────────────────

/**
 * Muestra Mi plan con sus facturas; ambos VM se guardan en [sesionOwner] y se resuelven desde Koin.
 */
@Composable
private fun perfilContent(sesionOwner: ViewModelStoreOwner, modifier: Modifier) {
    // Kept in sesionOwner under a fixed key, so the same instance returns each time this is shown
    // while that owner lives. The Koin lambda runs only when no instance exists yet.
    val vm: MiPlanViewModel = viewModel(
        viewModelStoreOwner = sesionOwner,
        key = "perfil-mi-plan",
    ) {
        GlobalContext.get().get<MiPlanViewModel>()
    }
    // Needs its own key, distinct from the plan's, in the same store.
    val vmFacturas: MiFacturasViewModel = viewModel(
        viewModelStoreOwner = sesionOwner,
        key = "perfil-mi-facturas",
    ) {
        GlobalContext.get().get<MiFacturasViewModel>()
    }
    MiPlanContent(vm, vmFacturas, modifier)
}

/**
 * Resuelve y navega a la pantalla indicada por [ruta], buscando entre las pantallas visibles.
 */
private fun navigateToRoute(visibleScreens: List<Screen>, irA: (Screen) -> Unit, ruta: String) {
    // Only visible screens are searched, so an unknown or hidden route does nothing; if several
    // share the route, the first one wins.
    visibleScreens.firstOrNull { it.route == ruta }?.let(irA)
}
