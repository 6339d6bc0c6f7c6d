// Stand-in for the program's backend (the MiTienda API), which can't be had: the printed-ticket settings
// (configuracion/ticket) and the company data printed on documents (empresa/info-documento).
package com.gartadex.TiendaAppSaaS.stubs.backend.dispositivos

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.request.ActualizarConfiguracionTicketRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put

private const val CONFIG_TICKET = "configuracion-ticket"
private const val INFO_DOCUMENTO = "info-documento"

/** La configuración de ticket guardada, o la de fábrica (plantilla estándar, 80 mm, 3 líneas de corte). */
fun DatosEmpresa.configuracionTicket(): ConfiguracionTicketResponse =
    documento(CONFIG_TICKET)?.como<ConfiguracionTicketResponse>()
        ?: ConfiguracionTicketResponse(
            presetTicket = "ESTANDAR", tituloTicket = "TICKET DE VENTA",
            mostrarLogotipo = true, mostrarNitEmpresa = true, mostrarDireccionEmpresa = true, mostrarTelefonoEmpresa = true,
            mostrarPrecioUnitario = true, mostrarDescuentos = true, mostrarFormaPago = true,
            anchoPapel = "MM_80", lineasCorte = 3,
        )

/** Datos de la empresa para los documentos: los guardados, o los de la empresa sembrada. */
fun DatosEmpresa.infoDocumento(): InfoDocumentoEmpresaResponse =
    documento(INFO_DOCUMENTO)?.como<InfoDocumentoEmpresaResponse>()
        ?: backend.empresaSembrada(empresaId).let {
            InfoDocumentoEmpresaResponse(nombreComercial = it.nombreComercial, nit = "CF", zonaHoraria = it.zonaHoraria, usaFEL = it.usaFel)
        }

fun Route.rutasDispositivos(b: Backend) {
    get("configuracion/ticket") {
        call.responder(call.empresa(b).configuracionTicket())
    }
    put("configuracion/ticket") {
        val e = call.empresa(b)
        val r = call.recibir<ActualizarConfiguracionTicketRequest>()
        if (r.anchoPapel !in setOf("MM_58", "MM_60", "MM_80")) {
            fallar(HttpStatusCode.BadRequest, "Ancho de papel no válido", errores = mapOf("anchoPapel" to "MM_58, MM_60 o MM_80"))
        }
        if (r.lineasCorte !in 0..10) {
            fallar(HttpStatusCode.BadRequest, "Las líneas de corte deben estar entre 0 y 10", errores = mapOf("lineasCorte" to "0 a 10"))
        }
        if (r.numeroCopias != null && r.numeroCopias !in 1..5) {
            fallar(HttpStatusCode.BadRequest, "Las copias deben estar entre 1 y 5", errores = mapOf("numeroCopias" to "1 a 5"))
        }
        val nueva = ConfiguracionTicketResponse(
            presetTicket = r.presetTicket, tituloTicket = r.tituloTicket, textoEncabezado = r.textoEncabezado,
            mostrarLogotipo = r.mostrarLogotipo, mostrarNitEmpresa = r.mostrarNitEmpresa,
            mostrarDireccionEmpresa = r.mostrarDireccionEmpresa, mostrarTelefonoEmpresa = r.mostrarTelefonoEmpresa,
            mostrarFechaHora = r.mostrarFechaHora, mostrarNumeroGlobal = r.mostrarNumeroGlobal,
            mostrarNumeroInternoDia = r.mostrarNumeroInternoDia, mostrarNitCliente = r.mostrarNitCliente,
            mostrarNombreCajero = r.mostrarNombreCajero, mostrarNombreCaja = r.mostrarNombreCaja,
            formatoLineaItem = r.formatoLineaItem, mostrarUnidadMedida = r.mostrarUnidadMedida,
            mostrarPrecioUnitario = r.mostrarPrecioUnitario, mostrarCodigoProducto = r.mostrarCodigoProducto,
            mostrarDescuentos = r.mostrarDescuentos, mostrarFormaPago = r.mostrarFormaPago,
            textoPie = r.textoPie, textoLegalPie = r.textoLegalPie, mostrarTelefonoEnPie = r.mostrarTelefonoEnPie,
            mostrarCorreoEnPie = r.mostrarCorreoEnPie, mostrarQrEnPie = r.mostrarQrEnPie,
            anchoPapel = r.anchoPapel, lineasCorte = r.lineasCorte, imprimirResumenEntrega = r.imprimirResumenEntrega,
            numeroCopias = r.numeroCopias, imprimirCopiaInterna = r.imprimirCopiaInterna,
            usarImpresoraSeparada = r.usarImpresoraSeparada,
        )
        e.guardarDocumento(CONFIG_TICKET, aJson(nueva))
        call.responder(nueva)
    }
    get("empresa/info-documento") {
        call.responder(call.empresa(b).infoDocumento())
    }
}
