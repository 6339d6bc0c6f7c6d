package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

// Secciones de la vista

@Composable
private fun ValoresTicket(c: ConfiguracionTicketFormState) {
    Seccion(
        icono = AppIcons.description,
        titulo = "Preset",
    ) {
        presetContent(c)
    }
    Seccion(
        icono = AppIcons.badge,
        titulo = "Identidad",
    ) {
        identidadContent(c)
    }
    Seccion(
        icono = AppIcons.business,
        titulo = "Empresa",
    ) {
        empresaValuesContent(c)
    }
    Seccion(
        icono = AppIcons.receiptLong,
        titulo = "Datos de venta",
    ) {
        ventaValuesContent(c)
    }
    Seccion(
        icono = AppIcons.person,
        titulo = "Cajero y cliente",
    ) {
        clientesValuesContent(c)
    }
    Seccion(
        icono = AppIcons.formatListBulleted,
        titulo = "Detalle de ítems",
    ) {
        itemsValuesContent(c)
    }
    Seccion(
        icono = AppIcons.payments,
        titulo = "Pago",
    ) {
        pagoValuesContent(c)
    }
    Seccion(
        icono = AppIcons.notes,
        titulo = "Pie",
    ) {
        pieValuesContent(c)
    }
    Seccion(
        icono = AppIcons.print,
        titulo = "Configuración física",
    ) {
        fisicaValuesContent(c)
    }
}

@Composable
private fun FormularioTicket(
    c: ConfiguracionTicketFormState,
    vm: ConfiguracionTicketViewModel,
    enabled: Boolean,
) {
    // remember(vm) keeps the same lambda across recompositions and only builds a new one when vm
    // changes. set routes edits through updateForm.
    val set: (((ConfiguracionTicketFormState) -> Unit) -> Unit) = remember(vm) { { t -> vm.updateForm(t) } }
    // Text fields go through updateFormText instead of updateForm, so typed values and toggles
    // take separate paths.
    val setText: (((ConfiguracionTicketFormState) -> Unit) -> Unit) = remember(vm) { { t -> vm.updateFormText(t) } }

    Seccion(
        icono = AppIcons.description,
        titulo = "Plantilla activa",
    ) {
        presetSection(c = c, vm = vm, enabled = enabled)
    }

    // A blank title shows a dash so the summary is never empty.
    val resumenTicket = c.tituloTicket.ifBlank { "—" }

    Seccion(
        icono = AppIcons.badge,
        titulo = "Identidad",
        resumen = resumenTicket,
    ) {
        identidadFormContent(c = c, set = setText, enabled = enabled)
    }
    Seccion(
        icono = AppIcons.business,
        titulo = "Empresa",
        resumen = activos(c.mostrarLogotipo, c.mostrarNitEmpresa, c.mostrarDireccionEmpresa, c.mostrarTelefonoEmpresa),
    ) {
        empresaSection(c = c, enabled = enabled, set = set)
    }
    Seccion(
        icono = AppIcons.receiptLong,
        titulo = "Datos de venta",
        resumen = activos(c.mostrarFechaHora, c.mostrarNumeroGlobal, c.mostrarNumeroInternoDia),
    ) {
        ventaSection(c = c, enabled = enabled, set = set)
    }
    Seccion(
        icono = AppIcons.person,
        titulo = "Cajero y cliente",
        resumen = activos(c.mostrarNitCliente, c.mostrarNombreCajero, c.mostrarNombreCaja),
    ) {
        clientesSection(c = c, enabled = enabled, set = set)
    }
    // The format code is lowercased and then capitalised, so "XYZ" shows as "Xyz".
    Seccion(
        icono = AppIcons.formatListBulleted,
        titulo = "Detalle de ítems",
        resumen = "${c.formatoLineaItem.codigo.lowercase().replaceFirstChar { it.uppercase() }}, " +
            activos(c.mostrarUnidadMedida, c.mostrarPrecioUnitario, c.mostrarCodigoProducto, c.mostrarDescuentos),
    ) {
        itemsSection(c = c, enabled = enabled, set = set)
    }
    Seccion(
        icono = AppIcons.payments,
        titulo = "Pago",
        resumen = if (c.mostrarFormaPago) "Activo" else "Inactivo",
    ) {
        pagoSection(c = c, enabled = enabled, set = set)
    }
    // Counts only the enabled footer extras. The ", N extra" part is left out when none are on.
    val extrasPie = listOf(c.mostrarTelefonoEnPie, c.mostrarCorreoEnPie, c.mostrarQrEnPie).count { it }
    Seccion(
        icono = AppIcons.notes,
        titulo = "Pie",
        resumen = buildString {
            append(if (c.textoPie.isBlank()) "Sin texto" else "Con texto")
            if (extrasPie > 0) append(", $extrasPie extra")
        },
    ) {
        // The footer needs both paths: setText for its text fields and set as the toggle handler
        // for its checkboxes.
        pieFormContent(c = c, set = setText, enabled = enabled, toggle = set)
    }
    Seccion(
        icono = AppIcons.print,
        titulo = "Configuración física",
        resumen = buildString {
            // A blank cut-line field reads as "0" in the summary instead of leaving a gap.
            append("${c.anchoPapel.label}, ${c.lineasCorteText.ifBlank { "0" }} líneas para sello")
            if (c.tieneCopiasActivas) append(", ${c.numeroCopiaText} copias")
            if (c.imprimirCopiaInterna) append(", copia interna")
            // The secondary printer is only mentioned when something would be sent to it, meaning
            // active copies or an internal copy.
            if (c.usarImpresoraSeparada && (c.tieneCopiasActivas || c.imprimirCopiaInterna)) {
                append(", impresora sec.")
            }
        },
    ) {
        fisicaFormContent(c = c, setText = setText, enabled = enabled)
    }
}

/** Opciones activas de un grupo, en formato "x/y activos". */
private fun activos(vararg valores: Boolean): String {
    val total = valores.size
    val activos = valores.count { it }
    return "$activos/$total activos"
}
