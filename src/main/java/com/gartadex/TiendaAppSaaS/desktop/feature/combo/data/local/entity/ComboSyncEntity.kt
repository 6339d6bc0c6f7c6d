/*
 * Defines the Room table combos_sync, with one row per combo holding its prices, barcode, validity
 * dates, active flag and image URLs. The id is a primary key without autoGenerate, so callers must
 * supply it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index covers queries that filter on estado and then nombre. Neither index is
 * unique, so several combos may share a barcode.
 */
@Entity(
    tableName = "combos_sync",
    indices = [Index(value = ["estado", "nombre"]), Index(value = ["codigoBarras"])]
)
data class ComboSyncEntity(
    @PrimaryKey
    val id: Long,
    val tipo: String,
    val codigoInterno: String,
    val nombre: String,
    val nombreFacturacion: String,
    val codigoBarras: String?,
    val etiqueta: String?,
    val unidadMedidaId: Long?,
    val cantidadMinimaVenta: Double,
    val precioVenta: Double,
    val precioDesde: Double?,
    val precioDescuento: Double?,
    val permitirDescuento: Boolean,
    val fechaInicio: String?,
    val fechaFin: String?,
    val estado: Boolean,
    val fechaUltimaModificacion: String?,
    val nombreImagen: String?,
    val urlImagenFull: String?,
    val urlImagenThumb: String?,
    val unidadMedidaNombre: String?
)
