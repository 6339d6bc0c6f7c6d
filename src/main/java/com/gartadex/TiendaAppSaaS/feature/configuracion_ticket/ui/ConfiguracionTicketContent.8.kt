package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Formulario de plantilla de ticket.
 * Consume [ConfiguracionTicketFormState] y emite cambios a través de [form] (campos de texto)
 * y [flag] (opciones y switches). Con [enabled] en `false` los controles quedan deshabilitados.
 */
@Composable
private fun FormularioTicket(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
) {
    // ─── Formato de línea de ítem ─────────────────────────────────────
    Seccion("Ítems") {
        AppText(
            "Formato de línea de ítem",
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        // One radio per FormatoLineaItemUi entry, in declaration order, so a new entry appears
        // here without edits; only the one equal to the stored value is checked.
        FormatoLineaItemUi.entries.forEach { f ->
            OpcionRadio(f.label, c.formatoLineaItem == f, enabled) {
                // The change is passed as a copy transform, not a finished state, so the caller
                // applies it to the state it holds and only this field changes.
                flag { copy(formatoLineaItem = f) }
            }
        }
        AppDivider()
        // Every control receives enabled, so one false value locks the whole form.
        SwitchFila("Mostrar unidad de medida", c.mostrarUnidadMedida, enabled) { v ->
            flag { copy(mostrarUnidadMedida = v) }
        }
        SwitchFila("Mostrar precio unitario", c.mostrarPrecioUnitario, enabled) { v ->
            flag { copy(mostrarPrecioUnitario = v) }
        }
        SwitchFila("Mostrar código de producto", c.mostrarCodigoProducto, enabled) { v ->
            flag { copy(mostrarCodigoProducto = v) }
        }
        SwitchFila("Mostrar descuentos", c.mostrarDescuentos, enabled) { v ->
            flag { copy(mostrarDescuentos = v) }
        }
    }

    // ─── Pago ─────────────────────────────────────────────────────────
    Seccion("Pago") {
        SwitchFila("Mostrar forma de pago", c.mostrarFormaPago, enabled) { v ->
            flag { copy(mostrarFormaPago = v) }
        }
    }

    // ─── Pie de Página ────────────────────────────────────────────────
    Seccion("Pie de página") {
        // Text fields go through form, while radios and switches go through flag; keep any new
        // field on the matching callback.
        TextoOriginalInput(
            etiqueta = "Mensaje de pie",
            value = c.mensajePie,
            enabled = enabled,
            onValueChange = { v -> form { copy(mensajePie = v) } },
        )
        TextoOriginalInput(
            etiqueta = "Mensaje de despedida",
            value = c.mensajeDespedida,
            enabled = enabled,
            onValueChange = { v -> form { copy(mensajeDespedida = v) } },
        )
        SwitchFila("Mostrar cajero", c.mostrarCajero, enabled) { v ->
            flag { copy(mostrarCajero = v) }
        }
        SwitchFila("Mostrar número de ticket", c.mostrarNumeroTicket, enabled) { v ->
            flag { copy(mostrarNumeroTicket = v) }
        }
        SwitchFila("Mostrar código QR", c.mostrarCodigoQr, enabled) { v ->
            flag { copy(mostrarCodigoQr = v) }
        }
    }
}
