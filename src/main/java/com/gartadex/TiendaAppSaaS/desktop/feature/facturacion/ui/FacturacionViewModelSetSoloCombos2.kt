/*
 * Syncs combos once, logging failures as warnings rather than throwing them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun refrescarSoloCombos(repo: ComboSyncRepositoryImpl) {
    try {
        repo.sincronizar()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        FacturacionViewModel.log.warning("refresco de combos falló: ${t.message}")
    }
}
