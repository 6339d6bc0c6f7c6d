package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Switch sections of the ticket settings form: date and time, the global and internal
// numbers, the customer NIT, and the cashier and till names.

@Composable
private fun ColumnScope.seccionFechaYNumeros(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    flag: ((ConfiguracionTicketFormState) -> ConfiguracionTicketFormState) -> Unit,
) {
    // Each callback is remembered with flag as its only key, so SwitchFila gets the same lambda
    // across recompositions until flag changes. The update is written against the state s passed
    // to it rather than c, so it never copies from the c captured when the lambda was made.
    SwitchFila(
        "Mostrar fecha y hora",
        c.mostrarFechaHora,
        enabled,
        remember(flag) { { v: Boolean -> flag { s: ConfiguracionTicketFormState -> s.copy(mostrarFechaHora = v) } } },
    )
    SwitchFila(
        "Mostrar número global",
        c.mostrarNumeroGlobal,
        enabled,
        remember(flag) { { v: Boolean -> flag { s: ConfiguracionTicketFormState -> s.copy(mostrarNumeroGlobal = v) } } },
    )
    SwitchFila(
        "Mostrar número interno del día",
        c.mostrarNumeroInternoDia,
        enabled,
        remember(flag) { { v: Boolean -> flag { s: ConfiguracionTicketFormState -> s.copy(mostrarNumeroInternoDia = v) } } },
    )
}

/**
 * Same pattern as the section above, for the NIT, cashier and till switches.
 */
@Composable
private fun ColumnScope.seccionNitYNombres(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    flag: ((ConfiguracionTicketFormState) -> ConfiguracionTicketFormState) -> Unit,
) {
    SwitchFila(
        "Mostrar NIT del cliente",
        c.mostrarNitCliente,
        enabled,
        remember(flag) { { v: Boolean -> flag { s: ConfiguracionTicketFormState -> s.copy(mostrarNitCliente = v) } } },
    )
    SwitchFila(
        "Mostrar nombre del cajero",
        c.mostrarNombreCajero,
        enabled,
        remember(flag) { { v: Boolean -> flag { s: ConfiguracionTicketFormState -> s.copy(mostrarNombreCajero = v) } } },
    )
    SwitchFila(
        "Mostrar nombre de caja",
        c.mostrarNombreCaja,
        enabled,
        remember(flag) { { v: Boolean -> flag { s: ConfiguracionTicketFormState -> s.copy(mostrarNombreCaja = v) } } },
    )
}
