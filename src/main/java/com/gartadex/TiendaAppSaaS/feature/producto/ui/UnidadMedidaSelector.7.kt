package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnidadMedidaSelectorDialog(
    state: ProductoUiState,
    puedeCrear: Boolean,
    seleccionadaId: Long?,
    titulo: String = "Unidad de medida",
    callbacks: UnidadMedidaCallbacks,
    onElegir: (Long) -> Unit,
    onDismiss: () -> Unit,
    showConfirmButtons: Boolean = false,
    editable: Boolean,
) {
    // Chooses the creation form or the list. It is remembered only while the dialog is composed,
    // so each new opening starts on the list.
    var creando by remember { mutableStateOf(false) }
    // Kept here rather than in ListaUnidades so the search text survives switching to the creation
    // form and back.
    var busqueda by remember { mutableStateOf("") }

    // confirmButton is empty, so any actions come from the content. Back press or an outside tap
    // calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            decorFitsSystemWindows = true
        ),
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = Dimens.dialogMaxHeight)
                    .fillMaxHeight()
            ) {
                if (creando) {
                    NuevaUnidadContenido(
                        state = state,
                        callbacks = callbacks,
                    ) {
                        // The error is cleared on both transitions so a message raised in one view
                        // never shows in the other.
                        callbacks.onLimpiarError()
                        creando = false
                    }
                } else {
                    ListaUnidades(
                        state = state,
                        puedeCrear = puedeCrear,
                        seleccionadaId = seleccionadaId,
                        dialogTitle = titulo,
                        filtro = busqueda,
                        onFiltro = { busqueda = it },
                        callbacks = callbacks,
                        onElegir = onElegir,
                        onDismiss = onDismiss,
                        showConfirmButtons = showConfirmButtons,
                        onNueva = {
                            callbacks.onLimpiarError()
                            creando = true
                        },
                    )
                }
            }
        }
    )
}


/**
 * The ColumnScope receiver means this only composes inside the dialog's Column.
 */
@Composable
private fun ColumnScope.NuevaUnidadContenido(
    state: ProductoUiState,
    callbacks: UnidadMedidaCallbacks,
    onVolver: () -> Unit,
) {
    Text("Nueva unidad", style = MaterialTheme.typography.titleLarge)
    Spacer(Modifier.height(Dimens.itemGap))
}
