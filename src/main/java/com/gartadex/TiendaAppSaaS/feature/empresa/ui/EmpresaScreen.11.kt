package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView

/**
 * Contenido principal de la pantalla Empresa: vista de carga, vista de error o el layout de dos
 * paneles (lista de secciones a la izquierda, detalle de la sección activa a la derecha).
 */
@Composable
private fun EmpresaScreenContent(
    viewModel: EmpresaViewModel,
    state: State<EmpresaUiState>,
    miPlan: (@Composable (Modifier) -> Unit)?,
    inventario: ConfiguracionInventarioViewModel?,
    ventas: ConfiguracionVentasViewModel?,
    ticket: ConfiguracionTicketViewModel?,
    modulos: EmpresaModulos,
    nivelInventario: State<NivelInventario>,
    inventarioState: ConfiguracionInventarioUiState?,
    ventasState: ConfiguracionVentasUiState?,
    ticketState: ConfiguracionTicketUiState?,
) {
    when {
        // The full-screen loader appears only before the first profile arrives. Later reloads keep
        // the panels on screen.
        state.value.isLoading && state.value.perfil == null -> {
            LoadingStateView(modifier = Modifier.fillMaxSize())
        }
        // A full-screen error appears only while there is no profile. With a profile already
        // loaded, the error falls through to the panels. The !! holds because the same condition
        // has just checked error for null.
        state.value.error != null && state.value.perfil == null -> {
            ErrorStateView(
                message = state.value.error!!,
                onRetry = { viewModel.refrescar() },
                modifier = Modifier.fillMaxSize(),
            )
        }
        else -> {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Each "con" flag only controls whether an entry is listed. The detail branches
                // below check for the same modules again before drawing anything.
                PanelIzquierdo(
                    state = state.value,
                    viewModel = viewModel,
                    conMiPlan = miPlan != null,
                    conInventario =
                        inventario != null && nivelInventario.value.muestraModulosAvanzados,
                    conVentas = ventas != null,
                    conTicket = ticket != null,
                    conFel = modulos.fel != null,
                    modifier = Modifier.width(340.dp).fillMaxHeight(),
                )
                // weight(1f) gives the detail pane all the width left after the 340 dp list.
                Box(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Binding s reads the state once, so every branch below draws from the same
                    // snapshot.
                    when (val s = state.value) {
                        else -> {
                            when (s.detalle) {
                                EmpresaDetalle.INFO -> EmpresaInfoPanel(state = s, viewModel = viewModel)
                                EmpresaDetalle.EDITAR -> EmpresaEditarPanel(state = s, viewModel = viewModel)
                                // Logo and cover share one image panel.
                                EmpresaDetalle.LOGO,
                                EmpresaDetalle.PORTADA,
                                -> EmpresaImagenPanel(state = s, viewModel = viewModel)
                                // If the inventory view model or its state is null, the right pane
                                // stays empty rather than falling back to INFO.
                                EmpresaDetalle.CONFIG_INVENTARIO -> {
                                    if (inventario != null && inventarioState != null) {
                                        ConfigInventarioPanel(
                                            state = inventarioState,
                                            viewModel = inventario,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // The sales panel renders only when both its view model and its
                                // state are present.
                                EmpresaDetalle.CONFIG_VENTAS -> {
                                    if (ventas != null && ventasState != null) {
                                        ConfigVentasPanel(
                                            state = ventasState,
                                            viewModel = ventas,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // The ticket panel also receives the ticket preview from modulos.
                                EmpresaDetalle.CONFIG_TICKET -> {
                                    if (ticket != null && ticketState != null) {
                                        ConfigTicketPanel(
                                            state = ticketState,
                                            viewModel = ticket,
                                            vistaPreview = modulos.vistaPreviaTicket,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // Without a fel module this section renders nothing.
                                EmpresaDetalle.FACTURACION_ELECTRONICA -> {
                                    modulos.fel?.let { fel ->
                                        FacturacionElectronicaPanel(
                                            module = fel,
                                            onVolver = { viewModel.seleccionarDetalle(EmpresaDetalle.INFO) },
                                        )
                                    }
                                }
                                // Every detail section's back action returns to INFO.
                                EmpresaDetalle.MI_PLAN -> {
                                    Column(
                                        modifier = Modifier.fillMaxSize(),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start,
                                    ) {
                                        EncabezadoDetalle(
                                            icon = AppIcons.payments,
                                            titulo = "Mi plan y uso",
                                            subtitulo = "Plan, suscripción y uso",
                                            onVolver = {
                                                viewModel.seleccionarDetalle(EmpresaDetalle.INFO)
                                            },
                                        )
                                        // weight(1f) lets the plan content fill the height under
                                        // the header. When miPlan is null, only the header shows.
                                        miPlan?.invoke(Modifier.weight(1f).fillMaxWidth())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
