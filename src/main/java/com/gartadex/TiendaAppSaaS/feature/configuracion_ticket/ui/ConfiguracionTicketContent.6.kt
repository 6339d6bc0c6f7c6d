package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Section body that lays out its options in a wrapping row with medium spacing.
@Composable
private fun ColumnScope.SeccionFilaOpciones(
    c: ConfiguracionTicketFormState,
    vm: ConfiguracionTicketViewModel,
    enabled: Boolean
) {
    // The vertical spacing applies between rows once the options wrap.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)
    ) {
        FormularioTicketFlags(c, vm, enabled)
    }
}

// Section body with the ticket title and the optional header text.
@Composable
private fun ColumnScope.SeccionTextos(
    c: ConfiguracionTicketFormState,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    enabled: Boolean
) {
    // Each edit hands form a transform that copies the state with only this field replaced, so
    // other fields keep their values.
    AppTextField(
        c.tituloTicket,
        { v: String -> form { copy(tituloTicket = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "T\u00edtulo del ticket",
        enabled = enabled
    )
    // singleLine is turned off so the header can hold several lines; minLines = 3 keeps the box
    // three lines tall even when the text is empty.
    AppTextField(
        c.textoEncabezado,
        { v: String -> form { copy(textoEncabezado = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Texto de encabezado (opcional)",
        enabled = enabled,
        singleLine = false,
        minLines = 3
    )
}

// Section body with the switches for the company data printed on the ticket.
@Composable
private fun ColumnScope.SeccionDatosEmpresa(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit
) {
    // Each switch passes flag a copy that changes only its own field; enabled greys out every
    // switch together.
    SwitchFila("Mostrar logotipo", c.mostrarLogotipo, enabled) { v -> flag { copy(mostrarLogotipo = v) } }
    SwitchFila("Mostrar NIT empresa", c.mostrarNitEmpresa, enabled) { v -> flag { copy(mostrarNitEmpresa = v) } }
    SwitchFila("Mostrar direcci\u00f3n", c.mostrarDireccionEmpresa, enabled) { v ->
        flag { copy(mostrarDireccionEmpresa = v) }
    }
    SwitchFila("Mostrar tel\u00e9fono empresa", c.mostrarTelefonoEmpresa, enabled) { v ->
        flag { copy(mostrarTelefonoEmpresa = v) }
    }
}
