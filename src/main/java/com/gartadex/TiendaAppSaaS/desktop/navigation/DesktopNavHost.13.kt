package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

// Registers each visible screen as a composable route of the navigation graph.
private fun NavGraphBuilder.registerScreens(
    visible: List<Screen>,
    sesionOwner: ViewModelStoreOwner,
    onAbrirNotificaciones: () -> Unit,
    irA: (String) -> Unit,
    alertasViewModel: InicioAlertasViewModel,
    alertasInicio: Boolean,
    onColumnaAlertasCabe: (Int) -> Unit,
    deepLink: MutableStateFlow<String?>,
    navController: NavHostController,
    solicitudCaja: MutableStateFlow<Any?>,
    onLogout: () -> Unit,
    puedeAbrirClientes: Boolean,
    clienteSolicitadoDelegate: MutableState<Any?>,
) {
    // Only screens in visible get a destination, so navigating to the route of any other screen
    // finds no match in the graph. Each screen also receives the whole visible list and the shared
    // session owner, so all of them see the same set of routes. An empty list registers no routes
    // at all.
    visible.forEach { s ->
        composable(s.route) { backStack ->
            screenContent(
                s, sesionOwner, visible, onAbrirNotificaciones, irA, alertasViewModel,
                alertasInicio, onColumnaAlertasCabe, deepLink, navController,
                solicitudCaja, onLogout, puedeAbrirClientes, clienteSolicitadoDelegate,
                this@composable, backStack,
            )
        }
    }
}

// View model factories of the product detail destination, resolved from the Koin root scope.
private fun resolveProductoViewModel(extras: CreationExtras): ProductoViewModel =
    GlobalContext.get().get<ProductoViewModel>()

/**
 * These lookups call GlobalContext.get(), so Koin must already be started when a view model is
 * first created, or the lookup throws.
 */
private fun resolveProductoRendimientoViewModel(extras: CreationExtras): ProductoRendimientoViewModel =
    GlobalContext.get().get<ProductoRendimientoViewModel>()

/**
 * Same root-scope lookup as above.
 */
private fun resolveDepartamentoViewModel(extras: CreationExtras): DepartamentoViewModel =
    GlobalContext.get().get<DepartamentoViewModel>()

private fun resolveCategoriaViewModel(extras: CreationExtras): CategoriaViewModel =
    GlobalContext.get().get<CategoriaViewModel>()

private fun resolveMarcaViewModel(extras: CreationExtras): MarcaViewModel =
    GlobalContext.get().get<MarcaViewModel>()

private fun resolveUnidadMedidaViewModel(extras: CreationExtras): UnidadMedidaViewModel =
    GlobalContext.get().get<UnidadMedidaViewModel>()
