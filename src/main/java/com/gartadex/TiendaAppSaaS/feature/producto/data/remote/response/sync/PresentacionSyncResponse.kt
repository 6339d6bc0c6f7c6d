/*
 * Holds one product presentation as decoded from a sync payload with kotlinx.serialization,
 * keeping each value in its wire form: the offer, update and change dates stay strings, and
 * secondary barcodes stay a nested list of their own response type.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails when it is absent; any other missing key takes its
 * default, so factorConversion and cantidadMinimaVenta become 1.0 and tipoPresentacion becomes
 * VENTA, while nullable fields stay null.
 */
@Serializable
data class PresentacionSyncResponse(
    val id                       : Long,
    val productoId               : Long    = 0L,
    val codigoBarras             : String? = null,
    val nombrePresentacion       : String  = "",
    val tipoPresentacion         : String  = "VENTA",
    val esPrincipal              : Boolean = false,
    val factorConversion         : Double  = 1.0,
    val cantidadMinimaVenta      : Double  = 1.0,
    val precioVenta              : Double  = 0.0,
    val precioDescuento          : Double? = null,
    val precioOferta             : Double? = null,
    val precioFavorito           : Boolean = false,
    val permitirDescuento        : Boolean = false,
    val activoOferta             : Boolean = false,
    val fechaInicioOferta        : String? = null,
    val fechaFinOferta           : String? = null,
    val visibleEnVenta           : Boolean = true,
    val activo                   : Boolean = true,
    val unidadMedidaId           : Long? = null,
    val unidadNombre             : String  = "",
    val unidadAbreviatura        : String? = null,
    val codigosBarrasSecundarios : List<CodigoBarraSecundarioResponse>? = null,
    val tipoCambio               : String? = null,
    val diasVigenciaCambio       : Int?    = null,
    val fechaActualizacion       : String? = null,
    val subdivisionesInformativas: String? = null,
    val activarDescuentoAutomatico: Boolean = false,
    val cantidadMinDescuentoAut  : Double?  = null
)
