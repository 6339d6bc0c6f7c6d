/*
 * Pairs a DocumentoFelResponse with a list of Long ventaIds; both default to null, so either key
 * may be missing from the decoded payload.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse
import kotlinx.serialization.Serializable

@Serializable
data class LoteCertificadoResponse(
    val documento: DocumentoFelResponse? = null,
    val ventaIds: List<Long>? = null
)
