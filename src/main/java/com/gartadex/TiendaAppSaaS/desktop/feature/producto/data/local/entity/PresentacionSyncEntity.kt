/*
 * Room entity for one product presentation row, stored flat with its prices, offer window, unit
 * names and discount settings, and loaded next to its product through the productoId relation.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Presentación de un producto del catálogo local (tabla `presentaciones_sync`), ligada por
 * productoId.
 */
@Entity(
    tableName = "presentaciones_sync",
    indices = [Index(value = ["productoId"])]
)
/**
 * The productoId index backs the per-product lookup of that relation; no foreign key is declared,
 * so Room neither rejects an unknown productoId nor deletes presentations together with their
 * product.
 */
data class PresentacionSyncEntity(
    @PrimaryKey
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
