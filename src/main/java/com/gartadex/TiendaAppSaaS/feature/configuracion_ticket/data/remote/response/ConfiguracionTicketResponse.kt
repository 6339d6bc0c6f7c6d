/*
 * Holds ticket print settings decoded from a remote response: header text, which business, sale,
 * item and footer details to print, paper width and copy options. Every field has a default, so a
 * payload may leave any of them out.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response

import kotlinx.serialization.Serializable

/**
 * A key missing from the payload takes the default shown, so flags mostly fall back to false,
 * while date/time and global number default to true. The last three fields stay null. Format and
 * paper width are plain strings, so any text decodes.
 */
@Serializable
data class ConfiguracionTicketResponse(
    val presetTicket: String = "",
    val tituloTicket: String = "",
    val textoEncabezado: String? = null,
    
    // Datos Empresa
    val mostrarLogotipo: Boolean = false,
    val mostrarNitEmpresa: Boolean = false,
    val mostrarDireccionEmpresa: Boolean = false,
    val mostrarTelefonoEmpresa: Boolean = false,
    
    // Datos Venta
    val mostrarFechaHora: Boolean = true,
    val mostrarNumeroGlobal: Boolean = true,
    val mostrarNumeroInternoDia: Boolean = false,
    val mostrarNitCliente: Boolean = false,
    val mostrarNombreCajero: Boolean = false,
    val mostrarNombreCaja: Boolean = false,
    
    // Items
    val formatoLineaItem: String = "COMPACTO",
    val mostrarUnidadMedida: Boolean = false,
    val mostrarPrecioUnitario: Boolean = false,
    val mostrarCodigoProducto: Boolean = false,
    val mostrarDescuentos: Boolean = false,
    val mostrarFormaPago: Boolean = false,
    
    // Pie y Legal
    val textoPie: String? = null,
    val textoLegalPie: String? = null,
    val mostrarTelefonoEnPie: Boolean = false,
    val mostrarCorreoEnPie: Boolean = false,
    val mostrarQrEnPie: Boolean = false,
    
    // Papel
    val anchoPapel: String = "MM_80",
    val lineasCorte: Int = 0,
    
    // Misceláneos
    val imprimirResumenEntrega: Boolean = false,
    val numeroCopias: Int? = null,
    val imprimirCopiaInterna: Boolean? = null,
    val usarImpresoraSeparada: Boolean? = null
)
