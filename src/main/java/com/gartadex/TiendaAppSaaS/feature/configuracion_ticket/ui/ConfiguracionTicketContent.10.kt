package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// `form` applies a transformation to the current form state.
@Composable
private fun FormularioTicket(
    state: ConfiguracionTicketFormState,
    enabled: Boolean,
    form: ((ConfiguracionTicketFormState) -> ConfiguracionTicketFormState) -> Unit
) {
    Seccion("Impresión") {
        AppText(
            text = "Ancho de papel",
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top
        ) {
            // One chip per enum entry, in declaration order, labelled with the raw enum name.
            // Exactly one is selected because the state holds a single value.
            AnchoPapelUi.entries.forEach { anchoPapel ->
                val selected = state.anchoPapel == anchoPapel
                AppFilterChip(
                    selected = selected,
                    onClick = { form { it.copy(anchoPapel = anchoPapel) } },
                    enabled = enabled,
                    label = { AppText(anchoPapel.name) }
                )
            }
        }

        // Both fields take weight 1f, so they split the row width evenly.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top
        ) {
            // KeyboardType.Number only picks the keyboard and does not filter input, so the raw
            // text is stored as typed and problems surface through lineasCorteError.
            AppTextField(
                value = state.lineasCorteText,
                onValueChange = { texto -> form { it.copy(lineasCorteText = texto) } },
                modifier = Modifier.weight(1f),
                label = "Líneas para sello (0 = sin espacio)",
                error = state.lineasCorteError,
                enabled = enabled,
                isError = state.lineasCorteError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            AppTextField(
                value = state.numeroCopiaText,
                onValueChange = { texto -> form { it.copy(numeroCopiaText = texto) } },
                modifier = Modifier.weight(1f),
                label = "Número de copias (vacío = sin copias adicionales)",
                error = state.numeroCopiaError,
                enabled = enabled,
                isError = state.numeroCopiaError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }

        // The delivery summary is disabled while extra copies are active.
        val resumenBloqueado = state.tieneCopiasActivas
        // While extra copies are active the switch shows off and is locked, but the stored
        // imprimirResumenEntrega is left untouched, so the earlier choice comes back once the
        // copies are cleared.
        SwitchFila(
            label = if (resumenBloqueado) "Resumen de entrega (desactivado con copias)" else "Imprimir resumen de entrega",
            checked = state.imprimirResumenEntrega && !resumenBloqueado,
            onCheckedChange = { valor -> form { it.copy(imprimirResumenEntrega = valor) } },
            enabled = enabled && !resumenBloqueado
        )
        SwitchFila(
            label = "Imprimir copia interna",
            checked = state.imprimirCopiaInterna,
            onCheckedChange = { valor -> form { it.copy(imprimirCopiaInterna = valor) } },
            enabled = enabled
        )

        // Shown only when some copy will be printed. Hiding it does not reset
        // usarImpresoraSeparada, so the value survives while the switch is gone.
        if (state.tieneCopiasActivas || state.imprimirCopiaInterna) {
            SwitchFila(
                label = "Usar impresora secundaria para copias",
                checked = state.usarImpresoraSeparada,
                onCheckedChange = { valor -> form { it.copy(usarImpresoraSeparada = valor) } },
                enabled = enabled
            )
        }
    }
}
