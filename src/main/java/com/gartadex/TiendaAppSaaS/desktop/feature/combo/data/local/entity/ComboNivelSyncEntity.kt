/*
 * One commercial level of a combo, keyed by its own id so a REPLACE insert overwrites it in place;
 * comboId is indexed for per-combo deletes and relation loading.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Cache local de un nivel comercial (escalón) de un combo.
 */
@Entity(
    tableName = "combo_niveles_sync",
    indices = [Index("comboId")]
)
data class ComboNivelSyncEntity(
    @PrimaryKey
    val id: Long,
    val comboId: Long,
    val nombre: String,
    val nombreUnidadMedidaId: Long?,
    val unidadMedidaRepartoId: Long,
    val topeCantidad: Double,
    val cantidadMinima: Double,
    val precioVenta: Double,
    val pesoPlano: Boolean,
    val orden: Int,
    val figurasJson: String
)
