/*
 * Room result joining one combo row with its components and levels, each list matched where
 * comboId equals the combo's id.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity

import androidx.room.Embedded
import androidx.room.Relation

data class ComboConComponentesLocal(
    @Embedded val combo: ComboSyncEntity,
    @Relation(parentColumn = "id", entityColumn = "comboId")
    val componentes: List<ComboComponenteSyncEntity>,
    @Relation(parentColumn = "id", entityColumn = "comboId")
    val niveles: List<ComboNivelSyncEntity>
)
