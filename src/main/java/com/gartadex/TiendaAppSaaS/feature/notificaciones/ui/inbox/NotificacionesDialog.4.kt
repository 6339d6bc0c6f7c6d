package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

// Confirmation dialog shown before clearing the inbox.
@Composable
private fun ConfirmarVaciar(state: NotificacionInboxUiState, acciones: NotificacionesAcciones) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Nothing is composed while the flag is false, so the dialog appears only after a clear
    // request.
    if (!state.mostrarConfirmarVaciar) return
    // Dismissing from outside or with back counts as cancelling the clear.
    AppDialog(onDismissRequest = acciones.onCancelarVaciar, widthDp = 420.dp) {
    }
}
