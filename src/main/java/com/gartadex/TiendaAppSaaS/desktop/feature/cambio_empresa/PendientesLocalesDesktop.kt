package com.gartadex.TiendaAppSaaS.desktop.feature.cambio_empresa

import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocalesPorEmpresa
import kotlinx.coroutines.flow.first

// Cuenta las ventas y cotizaciones locales del usuario que aún no llegaron al
// servidor. Si la BD de la empresa no existe, devuelve los valores por defecto.
class PendientesLocalesDesktop(
    private val databaseManager: DatabaseManager
) : PendientesLocalesPorEmpresa {
    override suspend fun contar(empresaId: Long, usuarioEmpresaId: Long): PendientesLocales {
        // Checked before getDatabase, so a company with no local database returns default counts.
        if (!databaseManager.existe(empresaId)) return PendientesLocales()
        val db = databaseManager.getDatabase(empresaId)
        // first() takes one snapshot of each count flow: unsent sales, then quotes pending upload.
        // The result does not follow later changes.
        return PendientesLocales(
            db.ventaEnCursoDao().contarSinSubirFlow(usuarioEmpresaId).first(),
            db.cotizacionEnCursoDao().contarPendientesDeSubirFlow(usuarioEmpresaId).first()
        )
    }
}
