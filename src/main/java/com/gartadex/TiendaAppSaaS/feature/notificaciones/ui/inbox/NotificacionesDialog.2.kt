package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover

private val PopoverAncho = 420.dp
private val PopoverAlto = 540.dp

/**
 * Bandeja como panel flotante anclado al botón de la campana.
 *
 * @param viewModel [NotificacionInboxViewModel] del panel.
 * @param onDismiss igual que [NotificacionesDialogContent].
 * @param onAbrir opcional: al tocar una notificación del inbox.
 * @param aLaIzquierda si el panel se abre a la izquierda del ícono.
 */
@Composable
fun NotificacionesPopover(
    viewModel: NotificacionInboxViewModel,
    onDismiss: () -> Unit,
    onAbrir: ((NotificacionResponse) -> Unit)? = {},
    aLaDerecha: Boolean = false,
    aLaIzquierda: Boolean = false,
) {
    val state by viewModel.uiState.collectAsState()

    // Keyed on the view model: the data loads when the panel appears and pauses when it leaves
    // composition. A different view model repeats this.
    DisposableEffect(viewModel) {
        viewModel.cargarSiHaceFalta()
        onDispose { viewModel.pausar() }
    }

    // Para mantener el lambda que pasamos fresco adentro del remember.
    val alAbrir = rememberUpdatedState(onAbrir)
    // Built once per view model so the actions stay stable across recompositions. The tap handler
    // reads alAbrir at call time, so it always uses the latest onAbrir. A null onAbrir makes a tap
    // do nothing.
    val acciones = remember(viewModel) {
        accionesDe(viewModel) { alAbrir.value?.invoke(it) }
    }

    AppPopover(
        onDismiss = onDismiss,
        ancho = PopoverAncho,
        alto = PopoverAlto,
        aLaDerecha = aLaDerecha,
        aLaIzquierda = aLaIzquierda,
    ) {
        // weight(1f) on the body needs the bounded height from PopoverAlto. The header keeps its
        // natural height and the body takes the rest.
        Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            // Header siempre a ancho completo.
            Header(state = state, acciones = acciones)
            // Los bodies (loading, error, content) aplican manualmente su weight.
            when {
                // The spinner only replaces the list when there is nothing to show. A reload with
                // items keeps the list visible. Loading is checked first, so if it is loading with
                // an error, the spinner wins.
                state.cargando && state.notificaciones.isEmpty() ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        IndeterminateSpinner(size = 32.dp)
                    }
                // An error takes over the body only when the list is empty. Otherwise the existing
                // items stay on screen.
                state.mensajeError != null && state.notificaciones.isEmpty() ->
                    EstadoError(
                        mensaje = state.mensajeError,
                        onReintentar = acciones.onReintentar,
                        modifier = Modifier.weight(1f),
                    )
                else ->
                    NotificacionesList(
                        notificaciones = state.notificaciones,
                        acciones = acciones,
                        modifier = Modifier.weight(1f),
                    )
            }
        }
    }

    ConfirmarVaciar(state = state, acciones = acciones)
}

/**
 * Bandeja presentada como modal centrado.
 *
 * @param state snapshot del [NotificacionInboxUiState].
 * @param acciones handlers compartidos.
 * @param onDismiss qué hacer al cerrar el dialog.
 */
@Composable
fun NotificacionesDialogContent(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
    onDismiss: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    AppDialog(
        onDismissRequest = onDismiss,
        titulo = null, // header custom dentro
        ancho = 460.dp,
    ) {
        Column {
            Header(state = state, acciones = acciones)
            Spacer(Modifier.height(12.dp))
            when {
                // Fixed heights replace the popover's weight: 280dp for loading and error, 420dp
                // for the list. The dialog's height changes between states.
                state.cargando && state.notificaciones.isEmpty() ->
                    Box(modifier = Modifier.fillMaxWidth().height(280.dp), contentAlignment = Alignment.Center) {
                        IndeterminateSpinner(size = 32.dp)
                    }
                state.mensajeError != null && state.notificaciones.isEmpty() ->
                    EstadoError(
                        mensaje = state.mensajeError,
                        onReintentar = acciones.onReintentar,
                        modifier = Modifier.fillMaxWidth().height(280.dp),
                    )
                else ->
                    NotificacionesList(
                        notificaciones = state.notificaciones,
                        acciones = acciones,
                        modifier = Modifier.fillMaxWidth().height(420.dp),
                    )
            }
        }
    }
    ConfirmarVaciar(state = state, acciones = acciones)
}
