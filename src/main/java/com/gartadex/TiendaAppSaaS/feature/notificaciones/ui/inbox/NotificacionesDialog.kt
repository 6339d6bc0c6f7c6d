package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse

// Conecta cada acción del diálogo con el método correspondiente del view model.
private fun accionesDe(
    vm: NotificacionInboxViewModel,
    onAbrir: (NotificacionResponse) -> Unit,
): NotificacionesAcciones = NotificacionesAcciones(
    vm::marcarLeida,
    vm::marcarTodasLeidas,
    vm::eliminar,
    vm::pedirConfirmarVaciar,
    vm::cerrarConfirmarVaciar,
    vm::vaciarHistorial,
    vm::cargarMas,
    vm::reintentar,
    vm::sincronizar,
    { n ->
        vm.marcarLeida(n.id)
        // The item is marked read before the open callback runs, so opening a notification always
        // records it as read first.
        onAbrir(n)
    },
)

@Composable
fun NotificacionesDialog(
    viewModel: NotificacionInboxViewModel,
    onDismiss: () -> Unit,
    onAbrir: (NotificacionResponse) -> Unit = {},
) {
    // ── Estado (punto único de lectura) ──────────────────────────────────────
    // Se lee UNA vez y se pasa como un único objeto a `NotificacionesDialogContent`.
    val uiState by viewModel.uiState.collectAsState()

    // Al abrir, sincronizar; al cerrar, limpiar lo cargado para el siguiente render.
    DisposableEffect(viewModel) {
        // Keyed on the view model, so this runs once per instance, not on every recomposition.
        viewModel.sincronizar()
        // Runs when the dialog leaves composition or the view model instance changes, so the old
        // instance is cleared before the new one syncs.
        onDispose { viewModel.limpiarRaices() }
    }

    // Snapshot estable del lambda de navegación para los `remember`: `acciones` no se
    // recrea cuando cambia el callback, pero al dispararse lee siempre el lambda más reciente.
    val alAbrir = rememberUpdatedState(onAbrir)
    // ── Dispatch de acciones estables ────────────────────────────────────────
    // Acciones → referencias estables del VM, recordadas por instancia del VM.
    val acciones = remember(viewModel) { accionesDe(viewModel) { alAbrir.value(it) } }

    // `acciones` keeps the same identity across recompositions; only `uiState` changes.
    NotificacionesDialogContent(uiState, acciones, onDismiss)
}

private val MESES = listOf("ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic")
