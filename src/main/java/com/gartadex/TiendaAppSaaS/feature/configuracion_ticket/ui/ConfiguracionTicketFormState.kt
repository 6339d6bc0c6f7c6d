/*
 * Holds the editable state of a ticket print-settings form and turns it into the update request.
 * Numeric inputs are kept as typed text next to their parsed values, and only the text is read
 * when building output. validar parses that text and returns a copy carrying error messages.
 * esValido only reads those stored messages, so validar must run first for it to reflect the
 * current text. toRequest normalizes the form into the request, and comoRespuesta reuses that
 * result to build a response-shaped value with identical fields.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.request.ActualizarConfiguracionTicketRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse

/**
 * Every property has a default, so a no-argument instance is a complete form: standard preset, 60
 * mm paper, 3 cut lines, compact item lines and no copies.
 */
data class ConfiguracionTicketFormState(
    val presetTicket: PresetTicketUi = PresetTicketUi.ESTANDAR,

    val tituloTicket: String = "TICKET DE VENTA",

    val textoEncabezado: String = "",

    val mostrarLogotipo: Boolean = true,
    val mostrarNitEmpresa: Boolean = true,
    val mostrarDireccionEmpresa: Boolean = true,
    val mostrarTelefonoEmpresa: Boolean = true,

    val mostrarFechaHora: Boolean = true,
    val mostrarNumeroGlobal: Boolean = true,
    val mostrarNumeroInternoDia: Boolean = false,
    val mostrarNitCliente: Boolean = false,
    val mostrarNombreCajero: Boolean = false,
    val mostrarNombreCaja: Boolean = false,

    val formatoLineaItem: FormatoLineaItemUi = FormatoLineaItemUi.COMPACTO,
    val mostrarUnidadMedida: Boolean = false,
    val mostrarPrecioUnitario: Boolean = true,
    val mostrarCodigoProducto: Boolean = false,
    val mostrarDescuentos: Boolean = true,
    val mostrarFormaPago: Boolean = true,

    val textoPie: String = "",
    val textoLegalPie: String = "",
    val mostrarTelefonoEnPie: Boolean = false,
    val mostrarCorreoEnPie: Boolean = false,
    val mostrarQrEnPie: Boolean = false,

    val anchoPapel: AnchoPapelUi = AnchoPapelUi.MM_60,
    val lineasCorte: Int = 3,
    // String para respetar el texto mientras el usuario escribe; se convierte a Int al armar la petición.
    val lineasCorteText: String = "3",
    val lineasCorteError: String? = null,

    val imprimirResumenEntrega: Boolean = false,
    val numeroCopias: Int? = null,
    // Igual que lineasCorte: se guarda como String mientras el usuario escribe.
    val numeroCopiaText: String = "",
    val numeroCopiaError: String? = null,
    val imprimirCopiaInterna: Boolean = false,
    val usarImpresoraSeparada: Boolean = false
) {
    // Read from the typed text, the same value toRequest sends. Example: text "" gives false even
    // with numeroCopias 2, text "0" gives false, and "2" gives true.
    val tieneCopiasActivas: Boolean
        get() = (numeroCopiaText.toIntOrNull() ?: 0) > 0

    fun validar(): ConfiguracionTicketFormState {
        // Blank text maps to null before parsing. toIntOrNull does not trim, so "2" parses but "
        // 2" gives null.
        val copiasInt = numeroCopiaText.ifBlank { null }?.toIntOrNull()
        // For copies, blank means none requested and is accepted. "x" gives the invalid-number
        // message, "0" gives "Mínimo 1 copia", and "3" passes.
        val copiasError = when {
            numeroCopiaText.isBlank() -> null
            copiasInt == null -> "Ingresa un número válido"
            copiasInt < 1 -> "Mínimo 1 copia"
            else -> null
        }
        // Blank text also parses to null here, but the isBlank branch below is checked first, so
        // blank never reaches the invalid-number message.
        val cortesInt = lineasCorteText.toIntOrNull()
        val cortesError = when {
            // Blank cut lines are accepted, and toRequest then sends 0.
            lineasCorteText.isBlank() -> null
            cortesInt == null -> "Ingresa un número válido"
            // Zero cut lines is allowed: "0" passes and "-1" is rejected.
            cortesInt < 0 -> "No puede ser negativo"
            else -> null
        }
        // Both errors are replaced on each call, so corrected text clears an earlier message. The
        // caller must keep the returned copy, because this instance is not changed.
        return copy(numeroCopiaError = copiasError, lineasCorteError = cortesError)
    }

    // Looks only at the stored error fields and does not parse the text itself.
    fun esValido(): Boolean = lineasCorteError == null && numeroCopiaError == null

    // Blank header and footer texts become null. Cut lines fall back to 0 when the text does not
    // parse, and copies stay null when the text is blank. Two flags depend on copies. With copies
    // text "2" and imprimirResumenEntrega true, the delivery summary is sent as false.
    // usarImpresoraSeparada is kept only when copies are active or imprimirCopiaInterna is true;
    // with copies "" and no internal copy, it is sent as false. Copies text "0" is sent as 0.
    fun toRequest(): ActualizarConfiguracionTicketRequest = ActualizarConfiguracionTicketRequest(
        presetTicket = presetTicket.codigo,
        tituloTicket = tituloTicket,
        textoEncabezado = textoEncabezado.ifBlank { null },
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
        formatoLineaItem = formatoLineaItem.codigo,
        mostrarUnidadMedida = mostrarUnidadMedida,
        mostrarPrecioUnitario = mostrarPrecioUnitario,
        mostrarCodigoProducto = mostrarCodigoProducto,
        mostrarDescuentos = mostrarDescuentos,
        mostrarFormaPago = mostrarFormaPago,
        textoPie = textoPie.ifBlank { null },
        textoLegalPie = textoLegalPie.ifBlank { null },
        mostrarTelefonoEnPie = mostrarTelefonoEnPie,
        mostrarCorreoEnPie = mostrarCorreoEnPie,
        mostrarQrEnPie = mostrarQrEnPie,
        anchoPapel = anchoPapel.codigo,
        lineasCorte = lineasCorteText.toIntOrNull() ?: 0,
        imprimirResumenEntrega = if (tieneCopiasActivas) false else imprimirResumenEntrega,
        numeroCopias = numeroCopiaText.ifBlank { null }?.toIntOrNull(),
        imprimirCopiaInterna = imprimirCopiaInterna,
        usarImpresoraSeparada = if (tieneCopiasActivas || imprimirCopiaInterna) usarImpresoraSeparada else false
    )
    // Every field is taken from the built request, so this value carries the same normalized
    // values toRequest sends, including the forced-false flags.
    fun comoRespuesta(): ConfiguracionTicketResponse {
        // Building the request once applies all of its blank-to-null and flag rules in a single
        // place.
        val r = toRequest()
        return ConfiguracionTicketResponse(
            presetTicket = r.presetTicket,
            tituloTicket = r.tituloTicket,
            textoEncabezado = r.textoEncabezado,
            mostrarLogotipo = r.mostrarLogotipo,
            mostrarNitEmpresa = r.mostrarNitEmpresa,
            mostrarDireccionEmpresa = r.mostrarDireccionEmpresa,
            mostrarTelefonoEmpresa = r.mostrarTelefonoEmpresa,
            mostrarFechaHora = r.mostrarFechaHora,
            mostrarNumeroGlobal = r.mostrarNumeroGlobal,
            mostrarNumeroInternoDia = r.mostrarNumeroInternoDia,
            mostrarNitCliente = r.mostrarNitCliente,
            mostrarNombreCajero = r.mostrarNombreCajero,
            mostrarNombreCaja = r.mostrarNombreCaja,
            formatoLineaItem = r.formatoLineaItem,
            mostrarUnidadMedida = r.mostrarUnidadMedida,
            mostrarPrecioUnitario = r.mostrarPrecioUnitario,
            mostrarCodigoProducto = r.mostrarCodigoProducto,
            mostrarDescuentos = r.mostrarDescuentos,
            mostrarFormaPago = r.mostrarFormaPago,
            textoPie = r.textoPie,
            textoLegalPie = r.textoLegalPie,
            mostrarTelefonoEnPie = r.mostrarTelefonoEnPie,
            mostrarCorreoEnPie = r.mostrarCorreoEnPie,
            mostrarQrEnPie = r.mostrarQrEnPie,
            anchoPapel = r.anchoPapel,
            lineasCorte = r.lineasCorte,
            imprimirResumenEntrega = r.imprimirResumenEntrega,
            numeroCopias = r.numeroCopias,
            imprimirCopiaInterna = r.imprimirCopiaInterna,
            usarImpresoraSeparada = r.usarImpresoraSeparada
        )
    }
}
