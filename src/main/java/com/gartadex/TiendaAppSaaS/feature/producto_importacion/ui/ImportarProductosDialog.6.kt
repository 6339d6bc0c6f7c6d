package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun BuscarEnHoja(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    foco: FocusRequester
) {
    val cs = AppTheme.colorScheme
    val total = state.coincidenciasHoja.size
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The counter and navigation buttons appear only while the search text has non-space
        // characters.
        if (state.textoHoja.isNotBlank()) {
            // The index is zero-based and shown one-based, so index 2 of 5 matches reads "3 de 5".
            AppText(
                if (total == 0) "Sin resultados" else "${state.actualHoja + 1} de $total",
                color = cs.onSurfaceVariant,
                maxLines = 1,
                style = AppTheme.typography.labelMedium,
            )
            AppTooltip("Anterior (Mayús+Enter)") { buscarEnHojaAnterior(vm, total) }
            AppTooltip("Siguiente (Enter)") { buscarEnHojaSiguiente(vm, total) }
        }
        AppTextField(
            value = state.textoHoja,
            onValueChange = vm::buscarEnHoja,
            modifier = Modifier
                .width(280.dp)
                .focusRequester(foco)
                // Enter avanza a la siguiente coincidencia; Mayús+Enter retrocede.
                .onPreviewKeyEvent { e ->
                    when {
                        // Only KeyDown is handled, so one press moves once even though a matching
                        // KeyUp follows. The numeric keypad Enter behaves like the main Enter.
                        e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter) -> {
                            vm.moverCoincidencia(if (e.isShiftPressed) -1 else 1)
                            // Returning true consumes the event, so the text field never receives
                            // the Enter.
                            true
                        }

                        else -> false
                    }
                },
            placeholder = "Buscar en la hoja (Ctrl+F)",
            leadingIcon = { buscarEnHojaIcono(cs) },
        )
    }
}

/**
 * Row number field for the headers, keeping its own text between recompositions.
 */
@Composable
private fun FilaEncabezadosCampo(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel
) {
    // Estado local: escribir libremente (p. ej. borrar y re-teclear) sin que el crudo guardado se
    // pise a mitad de tecleo; se reinicia al cambiar la fila.
    val textoState = remember(state.filaEncabezados) {
        // The stored row is zero-based and shown one-based, so a stored 0 is edited as "1".
        mutableStateOf((state.filaEncabezados + 1).toString())
    }

    val texto = textoState.value
    AppTextField(
        value = texto,
        onValueChange = remember(textoState, vm) {
            { nuevo: String -> filaEncabezadosCambio(textoState, vm, nuevo) }
        },
        modifier = Modifier.width(190.dp),
        label = "Encabezados en la fila",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textAlign = TextAlign.End,
    )
}
