package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.archivos.soltarHojaCalculo
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// Content of the import dialog: header, the current step and the footer. Accepts dropped
// spreadsheets and handles the keyboard shortcuts (Esc, Ctrl/Cmd+F, Ctrl/Cmd+O).
@Composable
private fun ImportarProductosContenido(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    onCerrar: () -> Unit
) {
    val scheme = AppTheme.colorScheme
    val arrastrando = remember { mutableStateOf(false) }
    val buscarHoja = remember { FocusRequester() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .soltarHojaCalculo(
                !state.leyendo,
                { arrastrando.value = it },
                vm::archivoSoltado
            )
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Branches are tried top-down and the first match wins. Returning true consumes
                // the key, and only KeyDown gets here, so each press acts once.
                when {
                    // Esc first clears an active sheet search, otherwise closes the dialog
                    e.key == Key.Escape && state.paso <= PasoImportacion.COLUMNAS && state.textoHoja.isNotEmpty() -> {
                        vm.buscarEnHoja("")
                        true
                    }
                    e.key == Key.Escape -> {
                        onCerrar()
                        true
                    }
                    // paso <= COLUMNAS compares by enum declaration order, so it covers every step
                    // declared up to COLUMNAS.
                    e.key == Key.F && (e.isCtrlPressed || e.isMetaPressed) &&
                        state.paso <= PasoImportacion.COLUMNAS && state.hayArchivo -> {
                        // buscarHoja is handed only to PasoArchivo and PasoColumnas, so the step
                        // check limits focus requests to steps that receive it.
                        buscarHoja.requestFocus()
                        true
                    }
                    // No step check here, so Ctrl/Cmd+O opens the picker from any step.
                    e.key == Key.O && (e.isCtrlPressed || e.isMetaPressed) -> {
                        vm.elegirArchivo()
                        true
                    }
                    else -> false
                }
            }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Encabezado(state, vm, onCerrar)
            Spacer(Modifier.height(Dimens.spaceExtraLarge + Dimens.spaceSmall))

            // weight(1f) gives the step all height left over, which keeps Pie pinned to the
            // bottom.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (state.paso) {
                    PasoImportacion.ARCHIVO -> PasoArchivo(state, vm, buscarHoja)
                    PasoImportacion.COLUMNAS -> PasoColumnas(state, vm, buscarHoja)
                    PasoImportacion.REVISION -> PasoRevision(state, vm)
                    PasoImportacion.IMPORTAR -> PasoImportar(state, vm)
                }
            }

            Spacer(Modifier.height(Dimens.spaceExtraLarge))
            Pie(state, vm)
        }

        // Drawn after the Column inside the Box, so the drop overlay sits on top of the content.
        if (arrastrando.value) {
            CapaSoltar()
        }
    }
}
