/*
 * Writes a batch of synced combo data through the DAO: the components and levels of the given
 * combo ids are deleted first, then combos, components and levels are upserted in that order. Each
 * step is skipped when its list is empty.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao.ComboSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity

suspend fun guardarDatosCombos(
    ids: List<Long>,
    dao: ComboSyncDao,
    combos: List<ComboSyncEntity>,
    componentes: List<ComboComponenteSyncEntity>,
    niveles: List<ComboNivelSyncEntity>
) {
    // The children of the listed combos are cleared before any upsert, so only the components and
    // levels in this batch remain for those ids. The combo rows themselves are never deleted here,
    // only overwritten by the upsert.
    if (ids.isNotEmpty()) {
        dao.eliminarComponentesPorCombos(ids)
        dao.eliminarNivelesPorCombos(ids)
    }
    if (combos.isNotEmpty()) {
        dao.upsertCombos(combos)
    }
    if (componentes.isNotEmpty()) {
        dao.upsertComponentes(componentes)
    }
    if (niveles.isNotEmpty()) {
        dao.upsertNiveles(niveles)
    }
}
