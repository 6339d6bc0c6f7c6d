/*
 * Renders the desktop Perfil screen by turning a route string into a PerfilSection and building
 * the shared PerfilScreen around it. All sections share one PerfilViewModel, and some sections
 * also get their own header actions or body content. Each ViewModel is fetched from the session
 * owner by a fixed string key, so the same instance comes back across recompositions and section
 * changes for as long as that owner keeps its store. Navigation goes back out the same way it came
 * in: a section picked inside PerfilScreen becomes a route again through PerfilRoutes and is
 * passed to onIrA.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ActualizacionDesktopRepository
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiFacturasViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanContent
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanViewModel
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilSection
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilScreen
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

import org.koin.core.context.GlobalContext

/**
 * Contenedor wide del módulo Perfil.
 * La sub-pantalla activa se deriva de [ruta]; una sección desconocida no
 * muestra nada. Los ViewModels viven en el [sesion] y se resuelven con Koin.
 *
 * [PerfilSection.MI_PLAN] y [PerfilSection.ACERCA_DE] montan su contenido
 * propio dentro de `PerfilScreen`; el resto de secciones usa el de `PerfilScreen`.
 */
@Composable
fun PerfilDesktopScreen(
    ruta: String,
    sesion: ViewModelStoreOwner,
    onIrA: (String) -> Unit,
) {
    // Returning early also skips every viewModel call below, so an unknown route creates no
    // ViewModel in the session store.
    val seccion = PerfilRoutes.seccion(ruta) ?: return
    // The key "perfil" is the same in every branch, so switching sections reuses one
    // PerfilViewModel; the factory only runs when that key is missing from the store.
    val perfil: PerfilViewModel = viewModel(
        viewModelStoreOwner = sesion,
        key = "perfil",
        factory = viewModelFactory {
            // GlobalContext.get() throws if Koin has not been started, so Koin must be running
            // before this screen first composes.
            initializer { GlobalContext.get().get<PerfilViewModel>() }
        },
    )
    // Keying remember on onIrA keeps the lambda passed to PerfilScreen stable across
    // recompositions; a new one is built only when the caller supplies a different onIrA.
    val irA = remember(onIrA) { { sub: PerfilSection -> onIrA(PerfilRoutes.ruta(sub)) } }

    when (seccion) {
        PerfilSection.MI_PLAN -> {
            // Separate keys keep the plan and invoice ViewModels apart from perfil; they are
            // created the first time MI_PLAN is shown and stay in sesion after leaving it.
            val plan: MiPlanViewModel = viewModel(
                viewModelStoreOwner = sesion,
                key = "perfil-mi-plan",
                factory = viewModelFactory {
                    initializer { GlobalContext.get().get<MiPlanViewModel>() }
                },
            )
            val facturas: MiFacturasViewModel = viewModel(
                viewModelStoreOwner = sesion,
                key = "perfil-mi-facturas",
                factory = viewModelFactory {
                    initializer { GlobalContext.get().get<MiFacturasViewModel>() }
                },
            )
            // Recarga en curso → botón deshabilitado (sin doble disparo).
            val recargando by plan.isRefreshing.collectAsState()
            PerfilScreen(
                vm = perfil,
                seccionInicial = seccion,
                onIrA = irA,
                accionesEncabezado = {
                    // Recargar el plan + el historial de facturas.
                    val refrescar = remember(plan, facturas) {
                        { plan.refrescar(); facturas.refrescarInline() }
                    }
                    AppToolbarButton(
                        onClick = refrescar,
                        label = "Recargar",
                        icon = AppIcons.refresh,
                        enabled = !recargando,
                    )
                },
                contenido = { modifier ->
                    // Cuerpo = el bloque compartido MiPlanContent.
                    MiPlanContent(
                        vm = plan,
                        facturas = facturas,
                        modifier = modifier,
                    )
                },
            )
        }
        // The ViewModel is built directly with explicit constructor arguments, so Koin only needs
        // to provide its two dependencies, not the ViewModel itself.
        PerfilSection.ACERCA_DE -> {
            // Acerca de: el VM recibe el repositorio de actualizaciones y la
            // información del dispositivo desde Koin.
            val acerca: AcercaDeDesktopViewModel = viewModel(
                viewModelStoreOwner = sesion,
                key = "perfil-acerca-de",
                factory = viewModelFactory {
                    initializer {
                        AcercaDeDesktopViewModel(
                            repository = GlobalContext.get().get<ActualizacionDesktopRepository>(),
                            deviceInfoProvider = GlobalContext.get().get<DeviceInfoProvider>(),
                        )
                    }
                },
            )
            // The profile state is collected here, outside contenido, and passed down as a plain
            // value together with perfil's sync flag.
            val estadoPerfil by perfil.uiState.collectAsState()
            PerfilScreen(
                vm = perfil,
                seccionInicial = seccion,
                onIrA = irA,
                contenido = { modifier ->
                    AcercaDeDesktopContent(
                        vm = acerca,
                        estadoPerfil = estadoPerfil,
                        puedeSincronizar = perfil.puedeSincronizar,
                        onSincronizar = remember(perfil) { { perfil.sincronizar(verificarModo = true) } },
                        modifier = modifier,
                    )
                },
            )
        }
        else -> {
            // No accionesEncabezado or contenido is passed here, so what is shown depends only on
            // how PerfilScreen handles seccionInicial by itself.
            PerfilScreen(
                vm = perfil,
                seccionInicial = seccion,
                onIrA = irA,
            )
        }
    }
}
