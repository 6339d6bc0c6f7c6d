/*
 * Shows a dialog where the user types a 24-hour time, starting from an "HH:mm" string and
 * returning a new zero-padded "HH:mm" string through onSelect. The incoming text is parsed and
 * clamped before the picker state is created, and that state holds the user's edits. Cancel and
 * any dismiss request only call onDismiss. Accept only calls onSelect, so closing the dialog is
 * left to the caller.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Time picker oficial M3 con entrada de teclado. [inicial] y el resultado
 * son "HH:mm".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTimePickerDialog(
    inicial: String,
    titulo: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    val partes = inicial.split(":")
    // A missing or non-numeric hour falls back to 8, and an out-of-range value is clamped, so
    // "25:70" opens at 23:59 and "abc" opens at 08:00.
    val hora = partes.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 8
    val minuto = partes.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 0
    // The state is remembered, so the initial values only seed it once and later changes to
    // inicial do not reset edits already made in the picker.
    val state = rememberTimePickerState(initialHour = hora, initialMinute = minuto, is24Hour = true)

    AppDialog(onDismissRequest = onDismiss, maxWidth = 360.dp) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            AppText(
                text = titulo,
                color = AppTheme.colorScheme.onSurface,
                style = AppTheme.typography.titleMedium
            )
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                TimeInput(state = state)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                AppTextButton(onClick = onDismiss) {
                    AppText(text = "Cancelar")
                }
                // Both fields are padded to two digits, so hour 7 and minute 5 give "07:05", the
                // same format this dialog accepts as inicial.
                AppTextButton(
                    onClick = {
                        onSelect(
                            state.hour.toString().padStart(2, '0') + ":" +
                                state.minute.toString().padStart(2, '0')
                        )
                    }
                ) {
                    AppText(text = "Aceptar")
                }
            }
        }
    }
}
