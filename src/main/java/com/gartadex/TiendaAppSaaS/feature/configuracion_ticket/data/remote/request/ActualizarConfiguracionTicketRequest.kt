/*
 * Carries the full set of ticket layout and printing settings as one serializable payload, mixing
 * show/hide flags for the header, item lines and footer with free-text fields and with paper,
 * cut-line and copy options.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.request

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding needs every key present, including the nullable
 * ones. The six nullable fields take an explicit null instead of a value.
 */
@Serializable
data class ActualizarConfiguracionTicketRequest(
    val presetTicket: String,
    val tituloTicket: String,
    val textoEncabezado: String?,
    val mostrarLogotipo: Boolean,
    val mostrarNitEmpresa: Boolean,
    val mostrarDireccionEmpresa: Boolean,
    val mostrarTelefonoEmpresa: Boolean,
    val mostrarFechaHora: Boolean,
    val mostrarNumeroGlobal: Boolean,
    val mostrarNumeroInternoDia: Boolean,
    val mostrarNitCliente: Boolean,
    val mostrarNombreCajero: Boolean,
    val mostrarNombreCaja: Boolean,
    val formatoLineaItem: String,
    val mostrarUnidadMedida: Boolean,
    val mostrarPrecioUnitario: Boolean,
    val mostrarCodigoProducto: Boolean,
    val mostrarDescuentos: Boolean,
    val mostrarFormaPago: Boolean,
    val textoPie: String?,
    val textoLegalPie: String?,
    val mostrarTelefonoEnPie: Boolean,
    val mostrarCorreoEnPie: Boolean,
    val mostrarQrEnPie: Boolean,
    val anchoPapel: String,
    val lineasCorte: Int,
    val imprimirResumenEntrega: Boolean,
    val numeroCopias: Int?,
    val imprimirCopiaInterna: Boolean?,
    val usarImpresoraSeparada: Boolean?
)
