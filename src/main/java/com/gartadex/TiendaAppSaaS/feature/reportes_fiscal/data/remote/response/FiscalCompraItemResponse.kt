/*
 * Holds one purchase row of a fiscal report as decoded from a remote payload with
 * kotlinx.serialization; every field is nullable and defaults to null, so an absent key yields
 * null instead of a decoding error.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The amounts monto, total and ivaCredito are read into Decimal through DecimalSerializer, while
 * generaCredito is held apart from ivaCredito with no check here between them.
 */
@Serializable
data class FiscalCompraItemResponse(
    val compraId: Long? = null,
    val numeroInterno: Long? = null,
    val proveedorId: Long? = null,
    val proveedorNombre: String? = null,
    val proveedorNit: String? = null,
    val regimenFiscal: String? = null,
    val serieDocumento: String? = null,
    val numeroDocumento: String? = null,
    val fechaDocumento: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ivaCredito: Decimal? = null,
    val generaCredito: Boolean? = null,
    val estadoCompra: String? = null
)
