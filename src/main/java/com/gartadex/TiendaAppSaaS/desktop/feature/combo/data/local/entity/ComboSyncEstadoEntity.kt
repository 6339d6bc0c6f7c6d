/*
 * Stores a sync timestamp in a Room table whose id defaults to 1, so rows built with the default
 * id share one key.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "combo_sync_estado")
data class ComboSyncEstadoEntity(
    @PrimaryKey
    val id: Int = 1,
    val combosSyncTime: String? = null
) {
    constructor(serverTime: String?) : this(combosSyncTime = serverTime)
}
