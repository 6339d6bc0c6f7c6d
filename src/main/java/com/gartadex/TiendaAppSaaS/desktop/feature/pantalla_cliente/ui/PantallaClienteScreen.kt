package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Datos de ejemplo para las previews.
private val pantallaEjemplo = PantallaVinculadaUi(
    nombre = "Tablet mostrador",
    pairingKey = "pant-7c1d0e92a4",
    plataforma = "Android",
    fechaVinculacion = "17/11/2026",
)

/**
 * Two monitors: the first is primary and active; the second is inactive and the only one marked
 * `pantallaElegiblePorId`.
 */
private val monitoresEjemplo = SegundoMonitorUi(
    soportado = true,
    monitores = listOf(
        MonitorUi("\\Display1", "Pantalla 1", "1920 × 1080", principal = true, activo = true, pantallaElegiblePorId = false),
        MonitorUi("\\Display2", "Pantalla 2", "1366 × 768", principal = false, activo = false, pantallaElegiblePorId = true),
    ),
    soportaIdentificar = true,
    listo = true,
)

@Composable
fun PantallaClienteScreen(
    viewModel: PantallaClienteViewModel,
) {
    // Each new value from `uiState` triggers a recomposition with the latest state.
    val state by viewModel.uiState.collectAsState()

    // Al salir de la sección liberamos el ViewModel.
    DisposableEffect(viewModel) {
        // This runs when the screen leaves composition and also when a different `viewModel`
        // instance is passed, because the effect is keyed on it. In both cases the old instance is
        // cleared.
        onDispose { viewModel.onCleared() }
    }

    // Keyed on `viewModel`, so the method references are built once per instance. Without it,
    // every recomposition would hand `PantallaClienteContent` a new `acciones` object.
    val acciones = remember(viewModel) {
        PantallaClienteAcciones(
            onVincular = viewModel::vincular,
            onConfirmarReemplazo = viewModel::confirmarReemplazo,
            onCancelarReemplazo = viewModel::cancelarReemplazo,
            onCancelarVinculacion = viewModel::cancelarVinculacion,
            onRenovarCodigo = viewModel::renovarCodigo,
            onDesvincular = viewModel::desvincular,
            onConfirmarDesvincular = viewModel::confirmarDesvincular,
            onCancelarDesvincular = viewModel::cancelarDesvincular,
            onCambiarMonitorActivo = viewModel::cambiarMonitorActivo,
            onElegirMonitor = viewModel::elegirMonitor,
            onIdentificarMonitores = viewModel::identificarMonitores,
        )
    }

    // The content takes only state and callbacks, so the previews below can drive it without a
    // ViewModel.
    PantallaClienteContent(
        state = state,
        acciones = acciones,
    )
}

/**
 * Contenido de "Pantalla Cliente": superficie con el estado de la vinculación
 * y los diálogos de confirmación de reemplazo y desvinculación.
 */
@Composable
fun PantallaClienteContent(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    AppSurface(
        modifier = Modifier.fillMaxSize(),
        color = cs.background,
    ) {
        // Only the first matching branch renders, so order matters. The expired-code check must
        // stay above the general replacement branch. The loading branch must stay above the error
        // branch, so a load that carries a previous error shows the empty state with `errorPrevio`
        // instead of the error screen.
        when {
            // Pantalla ya vinculada.
            state.tipo == PantallaClienteEstadoTipo.CONFIRMADO && state.pantalla != null ->
                PantallaClienteConfirmado(
                    pantalla = state.pantalla,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onVerRegistro = { },
                    onDesvincular = acciones.onDesvincular,
                )

            // Código pendiente de confirmar reemplazo.
            state.tipo == PantallaClienteEstadoTipo.REEMPLAZO_PENDIENTE && state.codigoExpiradoEnRevision ->
                PantallaClienteError(
                    titulo = "El código expiró",
                    detalle = "Generá un código nuevo para vincular la pantalla.",
                    icono = Icons.Default.Refresh,
                    onReintentar = acciones.onRenovarCodigo,
                )

            // This is reached only when the code under review has not expired, because the branch
            // above catches the expired case first. Both `actual` and `nueva` must be non-null;
            // otherwise the state falls through to the later branches.
            state.tipo == PantallaClienteEstadoTipo.REEMPLAZO_PENDIENTE && state.actual != null && state.nueva != null ->
                PantallaClienteReemplazoPendiente(
                    actual = state.actual,
                    nueva = state.nueva,
                    nuevoCodigo = state.codigoParaVincular,
                    tiempoRestanteEnRevision = state.tiempoRestanteCodigo,
                    onConfirmarReemplazo = acciones.onConfirmarReemplazo,
                    onCancelar = acciones.onCancelarReemplazo,
                )

            // Código generado, esperando al móvil.
            state.tipo == PantallaClienteEstadoTipo.ESPERANDO_MOVIL && state.codigoVinculacion != null ->
                PantallaClienteEsperandoMovil(
                    codigo = state.codigoVinculacion,
                    tiempoRestante = state.tiempoRestanteCodigo,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onCancelar = acciones.onCancelarVinculacion,
                    onRenovarCodigo = acciones.onRenovarCodigo,
                )

            // Generando el código.
            state.estaCargando && state.codigoVinculacion == null && state.actual == null ->
                PantallaClienteEstadoVacio(
                    errorPrevio = state.error,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onVincular = acciones.onVincular,
                )

            // Error.
            state.error != null ->
                PantallaClienteError(
                    titulo = "Algo salió mal",
                    detalle = state.error,
                    icono = Icons.Default.Error,
                    onReintentar = acciones.onVincular,
                )

            // Idle.
            else ->
                PantallaClienteEstadoVacio(
                    errorPrevio = null,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onVincular = acciones.onVincular,
                )
        }
    }

    // Modal de confirmación de reemplazo.
    if (state.mostrarDialogReemplazo && state.pantalla != null) {
        // The dialogs are composed outside `AppSurface`, so they appear over whichever branch is
        // showing. They need `pantalla` because the text names it; with `pantalla` null, the flag
        // alone shows nothing.
        DialogoConfirmar(
            titulo = "Reemplazar pantalla",
            texto = "${state.pantalla.nombre} dejará de recibir la venta de este dispositivo. Solo la pantalla nueva quedará vinculada.",
            accion = "Continuar",
            onConfirmar = acciones.onConfirmarReemplazo,
            onCancelar = acciones.onCancelarReemplazo,
        )
    }

    // This check is independent of the replacement dialog above. If both flags are set, both
    // dialogs are composed.
    if (state.mostrarDialogDesvincular && state.pantalla != null) {
        DialogoConfirmar(
            titulo = "Desvincular pantalla",
            texto = "${state.pantalla.nombre} dejará de mostrar la venta. Para volver a usarla tendrás que vincularla otra vez.",
            accion = "Desvincular",
            onConfirmar = acciones.onConfirmarDesvincular,
            onCancelar = acciones.onCancelarDesvincular,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// PREVIEWS
// ─────────────────────────────────────────────────────────────────────────────

@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Sin vincular")
@Composable
fun PantallaClienteIdlePreview() {
    // Every preview wires all actions to empty lambdas, so clicks in the preview do nothing.
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Esperando móvil")
@Composable
fun PantallaClienteEsperandoPreview() {
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                codigoVinculacion = CodigoVinculacionUi(
                    codigo = "ZORRO FURIOSO 421",
                    mostrar = "Zorro furioso 421",
                    deepLink = "app-saas://pair?code=Zorro-furioso-421",
                ),
                tiempoRestanteCodigo = 278,
                monitores = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Confirmado")
@Composable
fun PantallaClienteConfirmadoPreview() {
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                pantalla = pantallaEjemplo,
                monitores = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Reemplazo pendiente")
@Composable
fun PantallaClienteReemplazoPreview() {
    val nueva = PantallaVinculadaUi(
        nombre = "Pantalla nueva",
        pairingKey = "pc-2c9b7a11ea",
        plataforma = "Android",
        fechaVinculacion = "18/11/2026",
    )
    // `nueva` is set but `actual` is not, so the replacement-pending branch, which needs both,
    // does not render with this state.
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                reemplazoPendienteRevision = true,
                pantalla = pantallaEjemplo,
                nueva = nueva,
                codigoRevisionReemplazo = CodigoVinculacionUi(
                    codigo = "CUARTZO RADIANTE 815",
                    mostrar = "Cuartzo radiante 815",
                    deepLink = "app-saas://pair?code=Cuartzo-radiante-815",
                ),
                tiempoRestanteCodigo = 112,
                monitores = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Sin segundo monitor")
@Composable
fun PantallaClienteMonitorAusentePreview() {
    // A single monitor, which is both primary and active, so there is no second one to choose.
    val un_solo_monitor = SegundoMonitorUi(
        soportado = true,
        monitores = listOf(
            MonitorUi("\\Display1", "Pantalla 1", "1920 × 1080", principal = true, activo = true, pantallaElegiblePorId = false),
        ),
        soportaIdentificar = true,
        listo = true,
    )
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                monitores = un_solo_monitor,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/**
 * `estaCargando = false` keeps the loading branch from catching this state before the error
 * branch.
 */
@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Error")
@Composable
fun PantallaClienteErrorPreview() {
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                error = "No pudimos generar el código de vinculación.",
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}
