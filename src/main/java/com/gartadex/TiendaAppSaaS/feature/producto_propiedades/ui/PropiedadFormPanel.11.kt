package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlinx.coroutines.delay

/**
 * Diálogo para renombrar una opción. [onConfirmar] recibe el valor
 * nuevo en MAYÚSCULAS, ya validado. Enter confirma si el valor es válido.
 */
@Composable
private fun RenombrarOpcionDialog(
    valorActual: String,
    onConfirmar: (nuevoNombre: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    var texto by remember { mutableStateOf(valorActual) }

    // Trimmed so that a blank entry counts as empty. Typing " rojo " gives "ROJO".
    val nuevo = texto.trim()
    // Comparison ignores case, so a value equal to the current one apart from case counts as
    // unchanged and is rejected. The dialog opens with Save disabled.
    val duplicado = nuevo.uppercase() == valorActual.uppercase()
    val valido = nuevo.isNotEmpty() && !duplicado

    // Runs once while the dialog stays in composition. The short wait lets the field be placed
    // before focus is requested.
    LaunchedEffect(Unit) {
        delay(100)
        focusRequester.requestFocus()
    }

    val cs = MaterialTheme.colorScheme

    // Left empty because the action buttons are drawn in the Row inside text.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        containerColor = cs.surface,
        shape = MaterialTheme.shapes.large,
        tonalElevation = 6.dp,
        text = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText(
                    text = "Renombrar opción",
                    style = AppTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                AppTextField(
                    value = texto,
                    onValueChange = { texto = it.uppercase() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown &&
                                event.key == Key.Enter && valido
                            ) {
                                onConfirmar(nuevo)
                                true
                            } else false
                        },
                    label = "Valor",
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                        Dimens.spaceMedium,
                        Alignment.End,
                    ),
                ) {
                    AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                    AppButton(
                        onClick = { if (valido) onConfirmar(nuevo) },
                        enabled = valido,
                    ) { AppText("Guardar") }
                }
            }
        },
    )
}
