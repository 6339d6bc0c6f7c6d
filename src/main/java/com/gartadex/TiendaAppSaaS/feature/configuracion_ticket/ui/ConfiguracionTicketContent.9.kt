package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Footer section of the ticket form: footer texts and the footer visibility switches.
@Composable
private fun ColumnScope.FormularioTicketPie(
    c: ConfiguracionTicketFormState,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    enabled: Boolean,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit
) {
    // The update copies the state that form supplies, not c, so it changes only textoPie. The
    // field allows several lines and is at least three rows tall.
    AppTextField(
        value = c.textoPie,
        onValueChange = { v -> form { copy(textoPie = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Texto pie (opcional)",
        enabled = enabled,
        singleLine = false,
        minLines = 3
    )
    AppTextField(
        value = c.textoLegalPie,
        onValueChange = { v -> form { copy(textoLegalPie = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Texto legal (opcional)",
        enabled = enabled,
        singleLine = false,
        minLines = 3
    )
    // The switches send their updates through flag, while the text fields use form.
    SwitchFila("Mostrar teléfono en pie", c.mostrarTelefonoEnPie, enabled) { v ->
        flag { copy(mostrarTelefonoEnPie = v) }
    }
    SwitchFila("Mostrar correo en pie", c.mostrarCorreoEnPie, enabled) { v ->
        flag { copy(mostrarCorreoEnPie = v) }
    }
    // This tracking-code switch reads and writes mostrarQrEnPie.
    SwitchFila("Mostrar código de rastreo", c.mostrarQrEnPie, enabled) { v ->
        flag { copy(mostrarQrEnPie = v) }
    }
}

private fun ConfiguracionTicketFormState.anchoPapel(anchoPapel: AnchoPapelUi): ConfiguracionTicketFormState =
    copy(anchoPapel = anchoPapel)

@Composable
private fun AnchoPapelLabel(a: AnchoPapelUi) {
    // Shows only the label text of the chosen width.
    AppText(a.label)
}

// Keeps only the digits, at most two, and clears the field's error.
private fun ConfiguracionTicketFormState.textDigits(state: String): ConfiguracionTicketFormState =
    copy(textDigits = state.filter { it.isDigit() }.take(2), textDigitsError = null)

/**
 * Each edit filters the text and clears textDigitsError in one copy. For example, "a1b23" becomes
 * "12".
 */
private fun onTextDigitsChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: String
) {
    form { textDigits(v) }
}

// Keeps only the digits, at most two, and clears the field's error.
private fun ConfiguracionTicketFormState.textDigits2(state: String): ConfiguracionTicketFormState =
    copy(textDigits2 = state.filter { it.isDigit() }.take(2), textDigits2Error = null)

private fun onTextDigits2Change(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: String
) {
    form { textDigits2(v) }
}

private fun ConfiguracionTicketFormState.setFlagA(state: Boolean): ConfiguracionTicketFormState = copy(flagA = state)

/**
 * These boolean handlers use form, not flag. Each one changes a single field.
 */
private fun onFlagAChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: Boolean
) {
    form { setFlagA(v) }
}

private fun ConfiguracionTicketFormState.flagB(state: Boolean): ConfiguracionTicketFormState = copy(flagB = state)

private fun onFlagBChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: Boolean
) {
    form { flagB(v) }
}

private fun ConfiguracionTicketFormState.flagC(state: Boolean): ConfiguracionTicketFormState = copy(flagC = state)

private fun onFlagCChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: Boolean
) {
    form { flagC(v) }
}
