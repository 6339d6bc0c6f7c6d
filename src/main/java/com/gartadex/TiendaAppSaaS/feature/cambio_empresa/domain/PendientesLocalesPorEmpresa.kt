package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

/**
 * Counts unsynced local work for one user in one company.
 */
interface PendientesLocalesPorEmpresa {
    /** Pendientes de [usuarioEmpresaId] en la empresa [empresaId]. */
    suspend fun contar(empresaId: Long, usuarioEmpresaId: Long): PendientesLocales
}
