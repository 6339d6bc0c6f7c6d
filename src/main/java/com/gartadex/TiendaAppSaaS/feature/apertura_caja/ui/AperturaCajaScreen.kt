package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun AperturaCajaScreen(
    viewModel: AperturaCajaViewModel,
    onCerrarSesion: () -> Unit = {},
    supervision: (@Composable (familiaId: Long, onBack: () -> Unit, onVerDetalle: (AperturaCajaResponse) -> () -> Unit, modifier: Modifier) -> Unit)? = null,
    cajaPrincipal: (@Composable (apertura: AperturaCajaResponse, onBack: () -> Unit, modifier: Modifier) -> Unit)? = null,
    onVerHistorialCaja: () -> Unit = {}
) {
    val uiState by viewModel.uiState.collectAsState()
    // Runs after every successful composition, so the view model always knows whether a
    // cajaPrincipal slot was supplied to this screen.
    SideEffect { viewModel.setCajaPrincipalDisponible(cajaPrincipal != null) }
    val focusRequester = remember { FocusRequester() }
    // Focus is re-requested on each pantalla change so ESC/F5 keep reaching this surface.
    // runCatching absorbs the exception requestFocus throws when the requester is not attached
    // yet.
    LaunchedEffect(uiState.pantalla) {
        runCatching { focusRequester.requestFocus() }
    }
    // Keyed on the view model, so loading runs once per instance and not on recomposition.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // The screen-on flag is set only while this screen is in composition and is cleared on
    // dispose.
    DisposableEffect(viewModel) {
        viewModel.keepScreenOn(true)
        onDispose { viewModel.keepScreenOn(false) }
    }

    // debeCerrarSesionAlTerminar is read before finalizarCierre runs. onCerrarSesion is called
    // only after the close has been finalized.
    val cerrarPantallaTrasCierreExitoso = {
        if (viewModel.debeCerrarSesionAlTerminar()) {
            viewModel.finalizarCierre()
            onCerrarSesion()
        } else {
            viewModel.finalizarCierre()
        }
    }

    AppSurface(
        // onPreviewKeyEvent va antes de los botones: solo capturamos ESC/F5; el resto de
        // teclas siguen su curso.
        modifier = Modifier.fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Supervision content handles its own keys, so nothing is consumed here.
                if (uiState.pantalla == MiCajaPantalla.SUPERVISION) return@onPreviewKeyEvent false
                // With an active opening, or while neither opening nor error is set, the principal
                // box content receives every key. Only the error placeholder state falls through.
                if (uiState.pantalla == MiCajaPantalla.CAJA_PRINCIPAL &&
                    (uiState.aperturaActiva != null || uiState.errorApertura == null)
                ) {
                    return@onPreviewKeyEvent false
                }
                when {
                    // Reached only when aperturaActiva is null and errorApertura is set. F5
                    // retries loading and ESC returns to stations.
                    uiState.pantalla == MiCajaPantalla.CAJA_PRINCIPAL -> when (event.key) {
                        Key.F5 -> {
                            viewModel.recargarApertura()
                            true
                        }
                        Key.Escape -> {
                            viewModel.volverAEstaciones()
                            true
                        }
                        else -> false
                    }
                    // F5 reloads only on the stations list. On other screens it is not consumed.
                    event.key == Key.F5 && uiState.pantalla == MiCajaPantalla.ESTACIONES -> {
                        viewModel.refresh()
                        true
                    }
                    // While the close-confirmation or unsent-sales dialog is shown, ESC is left to
                    // that dialog.
                    event.key == Key.Escape &&
                        !uiState.mostrarConfirmarCierre &&
                        !uiState.mostrarVentasSinSubir -> when {
                        // Branch order matters: the EXITO case must precede the generic CERRAR
                        // case, or ESC on a completed close would cancel it instead of finalizing.
                        uiState.pantalla == MiCajaPantalla.ABRIR -> {
                            viewModel.volverAEstaciones()
                            true
                        }
                        // Cierre completado: ESC finaliza el cierre.
                        uiState.pantalla == MiCajaPantalla.CERRAR &&
                            uiState.pasoCierre == PasoCierre.EXITO -> {
                            cerrarPantallaTrasCierreExitoso()
                            true
                        }
                        uiState.pantalla == MiCajaPantalla.CERRAR -> {
                            viewModel.cancelarCierre()
                            true
                        }
                        // Last ESC fallback: closes the selected box panel. With no selection the
                        // key is not consumed.
                        uiState.cajaSeleccionadaId != null -> {
                            viewModel.cerrarPanel()
                            true
                        }
                        else -> false
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        when {
            // Without a supervision slot this falls through to MiCajaContent.
            uiState.pantalla == MiCajaPantalla.SUPERVISION && supervision != null -> {
                val familia = uiState.supervisionFamiliaId
                // With no family id the screen returns to stations instead of rendering
                // supervision.
                if (familia == null) {
                    viewModel.volverAEstaciones()
                } else {
                    supervision(
                        familia,
                        { viewModel.volverAEstaciones() },
                        { item: AperturaCajaResponse -> { viewModel.abrirPanel(item) } },
                        Modifier.fillMaxSize()
                    )
                }
            }

            // Without a cajaPrincipal slot this falls through to MiCajaContent.
            uiState.pantalla == MiCajaPantalla.CAJA_PRINCIPAL && cajaPrincipal != null -> {
                val ap = uiState.aperturaActiva
                val err = uiState.errorApertura
                when {
                    ap != null -> {
                        cajaPrincipal(ap, { viewModel.volverAEstaciones() }, Modifier.fillMaxSize())
                    }

                    err != null -> {
                        CajaPrincipalAperturaRotaPlaceholder(
                            mensaje = err,
                            onRetry = { viewModel.recargarApertura() },
                            onVolver = { viewModel.volverAEstaciones() },
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    else -> {
                        // Neither opening nor error is set, so a generic query-error message is
                        // shown with the same retry and back actions.
                        CajaPrincipalAperturaRotaPlaceholder(
                            mensaje = AppLiterals.MiCaja.Estaciones.ErrorConsulta,
                            onRetry = { viewModel.recargarApertura() },
                            onVolver = { viewModel.volverAEstaciones() },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }

            else -> {
                MiCajaContent(
                    uiState = uiState,
                    onIntentar = viewModel::intentarCerrarCaja,
                    onAbrirCaja = viewModel::prepararAbrirCaja,
                    onAbrirEnEstacion = viewModel::prepararAbrirCajaEnEstacion,
                    onEliminarEstacion = viewModel::eliminarEstacion,
                    onPointerInteraction = viewModel::onUserPointerInteraction,
                    onDesbloquearGestion = viewModel::mostrarPinGestion,
                    onPinFiltradoChange = viewModel::actualizarPinGestion,
                    onVerificarPinGestion = viewModel::verificarPinGestion,
                    onCambiarPinGestion = viewModel::cambiarPinGestionSinPin,
                    onCambiarPinGestionConPin = viewModel::cambiarPinGestionConPin,
                    onRecuperarPinConSuper = viewModel::recuperarPinGestionConPinSuper,
                    onRetryMoverCaja = viewModel::confirmarMoverCaja,
                    onReintentarSubirVentasPendientes = viewModel::reintentarSubirPendientesTrasCierre,
                    onFinalizarCierre = cerrarPantallaTrasCierreExitoso,
                    onVolverMiCaja = { viewModel.volverAEstaciones() },
                    onVentasSinSubirDialogChange = viewModel::onVentasSinSubirDialogChange,
                    onConfirmarCierreForzado = viewModel::confirmarCierreForzado,
                    onInventoryFamiliaChange = viewModel::onInventoryFamiliaSelected,
                    onInventoryDesvioChange = viewModel::onInventoryDesvioChange,
                    onInventoryNotasChange = viewModel::onInventoryNotasChange,
                    onInventoryPinFiltradoChange = viewModel::onInventoryPinFiltradoChange,
                    onInventoryContinuarToTeclado = viewModel::onInventoryContinuarToTeclado,
                    onInventorySegundoConteo = viewModel::onInventorySegundoConteo,
                    onInventoryConfirmarIngresar = viewModel::onInventoryConfirmarIngresar,
                    onInventoryVolverAFormulario = viewModel::onInventoryVolverAFormulario,
                    onInventoryCancelarFlujo = viewModel::onInventoryCancelarFlujo,
                    onInventoryStep = viewModel::onInventoryStep,
                    onInventorySetDesvioNonEmpty = viewModel::onInventorySetDesvioNonEmpty,
                    onInventoryGuardar = viewModel::onInventoryGuardar,
                    onInventoryFormRecordedAck = viewModel::onInventoryFormRecordedAck,
                    onInventoryResetRecheck = viewModel::onInventoryResetRecheck,
                    onVerHistorialCaja = onVerHistorialCaja,
                    onVerDetalleAperturaHistorial = viewModel::onVerDetalleAperturaHistorial,
                    onCerrarPanelHistorialApertura = viewModel::onCerrarPanelHistorialApertura,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }

    // Rendered regardless of pantalla, so backend responses are shown on any screen.
    val dialogState = viewModel.dialogState
    DialogResponseBackend(
        state = dialogState,
        onDismissRequest = viewModel::cerrarDialogo
    )
}
