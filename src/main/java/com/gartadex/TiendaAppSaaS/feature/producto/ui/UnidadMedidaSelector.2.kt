package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

@Composable
fun UnidadMedidaSelectorDialog(
    state: ProductoUiState,
    puedeCrear: Boolean,
    seleccionadaId: Long?,
    titulo: String,
    callbacks: UnidadMedidaCallbacks,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    onDismiss: () -> Unit,
    showConfirmButtons: Boolean = true,
    editable: Boolean = false
) {
    // With a management view model available, the full unit dialog is shown instead.
    callbacks.gestion?.let { vm ->
        UnidadMedidaDialog(
            vm = vm,
            seleccionadaId = seleccionadaId,
            showConfirmButtons = showConfirmButtons,
            onElegir = onElegir,
            onDismiss = onDismiss,
            titulo = titulo,
            editable = editable
        )
        return
    }
    val creando = remember { mutableStateOf(false) }
    val busqueda = remember { mutableStateOf("") }

    // Keyed on Unit, so the load runs once while this dialog stays in composition.
    LaunchedEffect(Unit) { callbacks.onCargar() }
    // Reruns whenever the created unit changes. A new unit is put into the search box and the
    // create form closes. The acknowledgement lets the value be cleared, and a null value does
    // nothing.
    LaunchedEffect(state.unidadCreada) {
        state.unidadCreada?.let {
            busqueda.value = it
            creando.value = false
            callbacks.onUnidadCreadaVista()
        }
    }

    // Ignores dismissal while a unit is being created. Keying on state rebuilds the lambda, so it
    // reads the current flag.
    val onDismissState = remember(state, onDismiss) {
        { if (!state.creandoUnidad) onDismiss() }
    }

    AppDialog(
        onDismissRequest = onDismissState,
        maxWidth = 460.dp,
        dismissEnabled = !state.creandoUnidad
    ) {
        dialogContent(
            state = state,
            callbacks = callbacks,
            puedeCrear = puedeCrear,
            seleccionadaId = seleccionadaId,
            titulo = titulo,
            onElegir = onElegir,
            onDismiss = onDismiss,
            showConfirmButtons = showConfirmButtons,
            creando = creando,
            busqueda = busqueda
        )
    }
}
