/*
 * Runs a combo sync inside one immediate Room transaction, handing the ids, combos, components and
 * levels to sincronizarTransaccion so all its writes commit together or roll back together.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao.ComboSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity

private suspend fun sincronizarConexion(
    conexion: Transactor,
    ids: List<Long>,
    dao: ComboSyncDao,
    combos: List<ComboSyncEntity>,
    componentes: List<ComboComponenteSyncEntity>,
    niveles: List<ComboNivelSyncEntity>
) {
    // An immediate transaction takes the SQLite write lock as it begins, so no other writer can
    // change rows between this sync's reads and writes.
    conexion.immediateTransaction {
        sincronizarTransaccion(ids, dao, combos, componentes, niveles)
    }
}
