package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor

/** Línea fiscal de una compra. */
data class FiscalCompra(
    val compraId: Long,
    val numeroInterno: Long?,
    val proveedorId: Long?,
    val proveedorNombre: String,
    val proveedorNit: String?,
    val regimen: RegimenFiscalProveedor,
    val serie: String?,
    val numero: String?,
    val fechaDocumento: String?,
    val total: Decimal,
    val ivaCredito: Decimal,
    val generaCredito: Boolean
)
