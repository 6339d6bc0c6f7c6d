/*
 * Clears all local combo data and resets the sync state inside a single immediate Room
 * transaction.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao.ComboSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEstadoEntity

suspend fun Transactor.reemplazarDatosCombos(dao: ComboSyncDao) {
    // The immediate transaction takes the write lock at its start. Components and levels are
    // deleted before combos, and the recorded last sync time is set back to null.
    immediateTransaction {
        dao.borrarComponentes()
        dao.borrarNiveles()
        dao.borrarCombos()
        dao.upsertEstado(
            ComboSyncEstadoEntity(
                ultimaSincronizacion = null
            )
        )
    }
}
