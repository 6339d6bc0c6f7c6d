package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

/**
 * One dialog handles both directions; ventaBloqueada picks every label, and only the blocking
 * action is styled as destructive.
 */
@Composable
private fun BloqueoVentaDialog(p: ProductoDetalleBasicoResponse, state: ProductoUiState, callbacks: ProductoDetalleCallbacks,) {
    val bloqueada = p.ventaBloqueada
    // Remembered without a key, so the typed reason survives recompositions and starts empty each
    // time the dialog enters composition.
    val motivo = remember { mutableStateOf("") }

    // onConfirmar reads motivo.value when pressed, so it sends the text as it is then; the lambda
    // is rebuilt only when callbacks changes.
    DialogoRapido(
        titulo = if (bloqueada) "Desbloquear venta" else "Bloquear venta",
        producto = p.nombre,
        explicacion = if (bloqueada)
            "El producto vuelve a estar disponible en el punto de venta y se borra el motivo del bloqueo."
        else
            "El punto de venta mostrará el producto sellado y no dejará agregarlo. Sigue visible en el catálogo, el inventario y los reportes.",
        confirmar = if (bloqueada) "Desbloquear" else "Bloquear",
        destructivo = !bloqueada,
        state = state,
        callbacks = callbacks,
        onConfirmar = remember(callbacks) { { callbacks.onConfirmarBloqueo(motivo.value) } },
    ) {
        bloqueoVentaDialogContent(bloqueada, state, p, motivo, this)
    }
}

/**
 * Esqueleto de los diálogos rápidos del detalle: título, producto,
 * explicación y botones. No se puede cerrar mientras
 * [ProductoUiState.guardandoDialogo]. Cada diálogo aporta su [contenido]
 * propio y el texto del botón de confirmar.
 */
@Composable
private fun DialogoRapido(
    titulo: String,
    producto: String,
    explicacion: String,
    confirmar: String,
    destructivo: Boolean,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks,
    habilitado: Boolean = true,
    onConfirmar: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While a save is running, back press and outside taps are turned off, so the dialog cannot be
    // dismissed that way mid-save.
    val guardando = state.guardandoDialogo
    AppDialog(
        onDismiss = callbacks.onCerrarDialogo,
        width = Dimens.dialogWidth,
        dismissOnBackPress = !guardando,
        dismissOnClickOutside = !guardando,
    ) {
        dialogoRapidoContent(guardando, habilitado, onConfirmar, cs, titulo, contenido, state, producto, explicacion, callbacks, destructivo, confirmar)
    }
}

// Pide el foco una sola vez al entrar en composición; los fallos se ignoran.
@Composable
private fun Modifier.autoFoco(): Modifier {
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    return focusRequester(requester)
}

@Composable
private fun AuditoriaDialog(p: ProductoDetalleBasicoResponse, onDismiss: () -> Unit) {
    val cs = AppTheme.colorScheme
    AppDialog(onDismiss = onDismiss, width = 380.dp) {
        auditoriaDialogContent(p, cs, onDismiss)
    }
}
