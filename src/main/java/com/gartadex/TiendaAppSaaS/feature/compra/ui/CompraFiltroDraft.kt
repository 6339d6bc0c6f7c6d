package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Borrador de los filtros de compras: proveedor, rango de fechas y orden. */
data class CompraFiltroDraft(
    val proveedorId: Long? = null,
    val nombreProveedor: String = "",
    val desde: String? = null,
    val hasta: String? = null,
    val orden: CompraOrden? = null,
    val ascendente: Boolean = true
)
