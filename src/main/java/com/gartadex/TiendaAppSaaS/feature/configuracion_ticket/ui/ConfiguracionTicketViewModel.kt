package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse

/**
 * Null texts become empty strings and null copy flags become false, so the form never holds null
 * for them. Null or unknown codes fall back to each enum's default. numeroCopias stays nullable,
 * with empty text when null. Each *Texto field starts as the string form of its number.
 */
private fun ConfiguracionTicketResponse.toFormState(): ConfiguracionTicketFormState =
    ConfiguracionTicketFormState(
        preset = PresetTicketUi.fromCodigo(presetTicket),
        tituloTicket = tituloTicket,
        textoEncabezado = textoEncabezado.orEmpty(),
        mostrarLogotipo = mostrarLogotipo,
        mostrarNitEmpresa = mostrarNitEmpresa,
        mostrarDireccionEmpresa = mostrarDireccionEmpresa,
        mostrarTelefonoEmpresa = mostrarTelefonoEmpresa,
        mostrarFechaHora = mostrarFechaHora,
        mostrarNumeroGlobal = mostrarNumeroGlobal,
        mostrarNumeroInternoDia = mostrarNumeroInternoDia,
        mostrarNitCliente = mostrarNitCliente,
        mostrarNombreCajero = mostrarNombreCajero,
        mostrarNombreCaja = mostrarNombreCaja,
        formatoLineaItem = FormatoLineaItemUi.fromCodigo(formatoLineaItem),
        mostrarUnidadMedida = mostrarUnidadMedida,
        mostrarPrecioUnitario = mostrarPrecioUnitario,
        mostrarCodigoProducto = mostrarCodigoProducto,
        mostrarDescuentos = mostrarDescuentos,
        mostrarFormaPago = mostrarFormaPago,
        textoPie = textoPie.orEmpty(),
        textoLegalPie = textoLegalPie.orEmpty(),
        mostrarTelefonoEnPie = mostrarTelefonoEnPie,
        mostrarCorreoEnPie = mostrarCorreoEnPie,
        mostrarQrEnPie = mostrarQrEnPie,
        anchoPapel = AnchoPapelUi.fromCodigo(anchoPapel),
        lineasCorte = lineasCorte,
        lineasCorteTexto = lineasCorte.toString(),
        imprimirResumenEntrega = imprimirResumenEntrega,
        numeroCopias = numeroCopias,
        numeroCopiasTexto = numeroCopias?.toString() ?: "",
        imprimirCopiaInterna = imprimirCopiaInterna ?: false,
        usarImpresoraSeparada = usarImpresoraSeparada ?: false
    )

/**
 * Aplica los flags predefinidos del preset sobre el estado actual; los campos
 * que el preset no define se conservan. CUSTOM se trata como ESTANDAR.
 */
private fun presetFlags(
    preset: PresetTicketUi,
    base: ConfiguracionTicketFormState
): ConfiguracionTicketFormState = when (preset) {
    // MINIMO keeps only the company NIT, date/time and global number on. Every other flag listed
    // here is cleared.
    PresetTicketUi.MINIMO -> base.copy(
        preset = preset,
        mostrarLogotipo = false,
        mostrarNitEmpresa = true,
        mostrarDireccionEmpresa = false,
        mostrarTelefonoEmpresa = false,
        mostrarFechaHora = true,
        mostrarNumeroGlobal = true,
        mostrarNumeroInternoDia = false,
        mostrarNitCliente = false,
        mostrarNombreCajero = false,
        mostrarNombreCaja = false,
        mostrarUnidadMedida = false,
        mostrarPrecioUnitario = false,
        mostrarCodigoProducto = false,
        mostrarDescuentos = false,
        mostrarFormaPago = false,
        mostrarTelefonoEnPie = false,
        mostrarCorreoEnPie = false,
        mostrarQrEnPie = false,
        imprimirResumenEntrega = false
    )
    // The result is stamped ESTANDAR even when CUSTOM was chosen. The form therefore never leaves
    // this function in CUSTOM, and reapplying the preset to its own output changes nothing.
    PresetTicketUi.ESTANDAR, PresetTicketUi.CUSTOM -> base.copy(
        preset = PresetTicketUi.ESTANDAR,
        mostrarLogotipo = true,
        mostrarNitEmpresa = true,
        mostrarDireccionEmpresa = true,
        mostrarTelefonoEmpresa = true,
        mostrarFechaHora = true,
        mostrarNumeroGlobal = true,
        mostrarNumeroInternoDia = false,
        mostrarNitCliente = false,
        mostrarNombreCajero = false,
        mostrarNombreCaja = false,
        mostrarUnidadMedida = false,
        mostrarPrecioUnitario = true,
        mostrarCodigoProducto = false,
        mostrarDescuentos = true,
        mostrarFormaPago = true,
        mostrarTelefonoEnPie = false,
        mostrarCorreoEnPie = false,
        mostrarQrEnPie = false,
        imprimirResumenEntrega = false
    )
    // COMPLETO turns on every flag listed. No preset touches the title, texts, item format, paper
    // width, cut lines or copy settings.
    PresetTicketUi.COMPLETO -> base.copy(
        preset = preset,
        mostrarLogotipo = true,
        mostrarNitEmpresa = true,
        mostrarDireccionEmpresa = true,
        mostrarTelefonoEmpresa = true,
        mostrarFechaHora = true,
        mostrarNumeroGlobal = true,
        mostrarNumeroInternoDia = true,
        mostrarNitCliente = true,
        mostrarNombreCajero = true,
        mostrarNombreCaja = true,
        mostrarUnidadMedida = true,
        mostrarPrecioUnitario = true,
        mostrarCodigoProducto = true,
        mostrarDescuentos = true,
        mostrarFormaPago = true,
        mostrarTelefonoEnPie = true,
        mostrarCorreoEnPie = true,
        mostrarQrEnPie = true,
        imprimirResumenEntrega = true
    )
}
