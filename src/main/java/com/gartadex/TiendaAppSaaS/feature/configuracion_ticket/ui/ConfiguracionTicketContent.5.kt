package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Read-only sections of the ticket settings summary; blank texts are shown as a dash.
@Composable
private fun ColumnScope.valoresTicketTextos(c: ConfiguracionTicketFormState) {
    // Unlike the header, footer and legal texts, a blank title is shown as it is, with no dash.
    Dato("Título del ticket", c.tituloTicket)
    Dato("Texto de encabezado", c.textoEncabezado.ifBlank { "—" })
}

@Composable
private fun ColumnScope.valoresTicketLogotipos(c: ConfiguracionTicketFormState) {
    Bool("Mostrar logotipo", c.mostrarLogotipo)
    Bool("Mostrar NIT empresa", c.mostrarNitEmpresa)
    Bool("Mostrar dirección", c.mostrarDireccionEmpresa)
    Bool("Mostrar teléfono empresa", c.mostrarTelefonoEmpresa)
}

@Composable
private fun ColumnScope.valoresTicketFechas(c: ConfiguracionTicketFormState) {
    Bool("Mostrar fecha y hora", c.mostrarFechaHora)
    Bool("Mostrar número global", c.mostrarNumeroGlobal)
    Bool("Mostrar número interno del día", c.mostrarNumeroInternoDia)
}

@Composable
private fun ColumnScope.valoresTicketCliente(c: ConfiguracionTicketFormState) {
    Bool("Mostrar NIT del cliente", c.mostrarNitCliente)
    Bool("Mostrar nombre del cajero", c.mostrarNombreCajero)
    Bool("Mostrar nombre de caja", c.mostrarNombreCaja)
}

@Composable
private fun ColumnScope.valoresTicketLineas(c: ConfiguracionTicketFormState) {
    Dato("Formato de línea", c.formatoLineaItem.label)
    Bool("Mostrar unidad de medida", c.mostrarUnidadMedida)
    Bool("Mostrar precio unitario", c.mostrarPrecioUnitario)
    Bool("Mostrar código de producto", c.mostrarCodigoProducto)
    Bool("Mostrar descuentos", c.mostrarDescuentos)
}

@Composable
private fun ColumnScope.valoresTicketPago(c: ConfiguracionTicketFormState) {
    Bool("Mostrar forma de pago", c.mostrarFormaPago)
}

@Composable
private fun ColumnScope.valoresTicketPie(c: ConfiguracionTicketFormState) {
    Dato("Texto pie", c.textoPie.ifBlank { "—" })
    Dato("Texto legal", c.textoLegalPie.ifBlank { "—" })
    Bool("Mostrar teléfono en pie", c.mostrarTelefonoEnPie)
    Bool("Mostrar correo en pie", c.mostrarCorreoEnPie)
    Bool("Mostrar código de rastreo", c.mostrarQrEnPie)
}

@Composable
private fun ColumnScope.valoresTicketCopias(c: ConfiguracionTicketFormState) {
    Dato("Ancho de papel", c.anchoPapel.label)
    // A count of 3 reads as "3 líneas".
    Dato("Líneas para sello", "${c.lineasCorte} líneas")
    // A null count means no extra copies are set, and the row is left out rather than shown as
    // zero.
    c.numeroCopias?.let { Dato("Copias adicionales", "$it") }
    Bool("Imprimir resumen de entrega", c.imprimirResumenEntrega)
    Bool("Imprimir copia interna", c.imprimirCopiaInterna)
    // The secondary printer choice matters only when something beyond the main ticket prints, so
    // it stays hidden unless extra copies are active or an internal copy is on; hiding it does not
    // change its value.
    if (c.tieneCopiasActivas || c.imprimirCopiaInterna) {
        Bool("Usar impresora secundaria para copias", c.usarImpresoraSeparada)
    }
}

/**
 * Both wrappers take a function from the whole form state to the next state; toggles go through
 * toggleFlag, other edits through updateForm.
 */
private fun ConfiguracionTicketViewModel.formularioTicketToggle(
    t: (ConfiguracionTicketFormState) -> ConfiguracionTicketFormState,
) = toggleFlag(t)

private fun ConfiguracionTicketViewModel.formularioTicketUpdate(
    t: (ConfiguracionTicketFormState) -> ConfiguracionTicketFormState,
) = updateForm(t)

// One chip per preset; the custom preset can't be picked directly.
@Composable
private fun ConfiguracionTicketViewModel.formularioTicketPresets(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
) =
    PresetTicketUi.entries.forEach { p ->
        AppFilterChip(
            selected = c.presetTicket == p,
            onClick = remember(this, p) { { this.aplicarPreset(p) } },
            label = { AppText(p.label) },
            enabled = enabled && p != PresetTicketUi.CUSTOM,
        )
    }
