package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "combo_componentes_sync",
    indices = [Index("comboId")]
)
/**
 * Componentes have no id of their own. orden keeps their order within the combo.
 */
data class ComboComponenteSyncEntity(
    @PrimaryKey(autoGenerate = true)
    val localId: Long = 0,
    val comboId: Long,
    val productoId: Long,
    val presentacionId: Long?,
    val cantidad: Double,
    val orden: Int
)
