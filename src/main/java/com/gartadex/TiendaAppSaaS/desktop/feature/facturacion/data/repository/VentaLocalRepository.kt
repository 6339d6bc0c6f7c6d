package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.logging.Logger

class VentaLocalRepository(
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager,
    private val productoSyncRepository: ProductoSyncRepository
) {

    companion object {
        val log: Logger = Logger.getLogger("VentaLocalRepo")
    }

    /** Opens the local database of the company in the active session. */
    private fun db(): TiendaAppDatabase {
        // Looked up on every call, so a session change switches to the new company's database;
        // with no active session, error() throws IllegalStateException instead of opening one.
        val claims = sessionManager.userInfo.value
            ?: error("No hay sesión activa para abrir la base local")
        return databaseManager.getDatabase(claims.empresaId)
    }

}
