/*
 * Holds a serializable description of where something came from: an origin type and text, plus
 * optional purchase number, supplier, document date, status and the nested purchase line.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization still decodes a payload that leaves
 * out any of these keys.
 */
@Serializable
data class LoteReferenciaResponse(
    val tipoOrigen: String? = null,
    val descripcion: String? = null,
    val numeroCompra: String? = null,
    val nombreProveedor: String? = null,
    val fechaDocumento: String? = null,
    val estadoCompra: String? = null,
    val lineaCompra: CompraDetalleLineaResponse? = null
)
