/*
 * Holds one presentation of a product as an immutable value, with its prices, offer window, unit
 * of measure and discount settings in a single record.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.domain

/**
 * Being a data class, equality compares every field, and a change means calling copy. The nullable
 * fields may be absent, and the offer and update dates are plain strings that nothing here parses
 * or checks.
 */
data class PresentacionLocal(
    val id: Long,
    val productoId: Long,
    val codigoBarras: String?,
    val nombrePresentacion: String,
    val tipoPresentacion: String,
    val esPrincipal: Boolean,
    val factorConversion: Double,
    val cantidadMinimaVenta: Double,
    val precioVenta: Double,
    val precioDescuento: Double?,
    val precioOferta: Double?,
    val precioFavorito: Boolean,
    val permitirDescuento: Boolean,
    val activoOferta: Boolean,
    val fechaInicioOferta: String?,
    val fechaFinOferta: String?,
    val visibleEnVenta: Boolean,
    val activo: Boolean,
    val unidadMedidaId: Long?,
    val unidadNombre: String,
    val unidadAbreviatura: String,
    val tipoCambio: String?,
    val diasVigenciaCambio: Int?,
    val fechaActualizacion: String?,
    val subdivisionesInformativas: String?,
    val activarDescuentoAutomatico: Boolean,
    val cantidadMinDescuentoAut: Double?
)
