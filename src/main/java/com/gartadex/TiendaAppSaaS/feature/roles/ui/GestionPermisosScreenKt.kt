package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Metadata that describes each permission module for the roles screen.
internal val MODULO_META: Map<String, ModuloMeta> = mapOf(
    "navegacion" to ModuloMeta(
        "Navegación y acceso a pantallas",
        "Controla qué pantallas y módulos ve el usuario en el menú. No son acciones, solo visibilidad.",
        0,
        true
    )
)

// Starts the view model, collects its saved-state flow, and wires the screen's callbacks to the
// content and the response dialog.
@Composable
fun GestionPermisosScreen(
    viewModel: GestionPermisosViewModel,
    usuarioEmpresaId: Long,
    nombreUsuario: String,
    rolesActuales: List<String>,
    onVolver: (Boolean) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on usuarioEmpresaId alone, so a change to nombreUsuario or rolesActuales with the same
    // id does not reinitialize.
    LaunchedEffect(usuarioEmpresaId) {
        viewModel.inicializar(usuarioEmpresaId, nombreUsuario, rolesActuales)
    }

    // rememberUpdatedState lets the collector below call the newest onVolver without restarting,
    // because that effect is keyed only on viewModel.
    val onVolverActualizado by rememberUpdatedState(onVolver)
    LaunchedEffect(viewModel) {
        viewModel.guardado.collect { seGuardo ->
            onVolverActualizado(true)
        }
    }

    // Back leaves only when solicitarSalir() returns true; a confirmed discard always leaves with
    // false.
    val callbacks = GestionPermisosCallbacks(
        onToggleRol = viewModel::toggleRol,
        onTogglePermiso = viewModel::togglePermiso,
        onGuardar = viewModel::guardar,
        onSalir = { if (viewModel.solicitarSalir()) onVolver(false) },
        onReintentar = viewModel::reintentar,
        onConfirmarDescarte = { viewModel.confirmarDescarte(); onVolver(false) },
        onCancelarDescarte = viewModel::cancelarDescarte,
    )
    GestionPermisosContent(state = uiState, callbacks = callbacks)

    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )
}
