/*
 * Passes the notification category catalog and per-user permission data between callers and
 * NotificacionMatrizApiService, and adds no mapping of its own. Reads go through
 * SafeApiCall.executeGet and the permission update through SafeApiCall.execute, each tagged with a
 * label.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.api.NotificacionMatrizApiService
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request.ConfigurarPermisoRequest
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.CategoriaNotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.PermisoNotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionMatrizRepository

class NotificacionMatrizRepositoryImpl(
    private val api: NotificacionMatrizApiService
) : NotificacionMatrizRepository {

    override suspend fun listarCatalogo(): List<CategoriaNotificacionResponse> =
        SafeApiCall.executeGet("Notificaciones.catalogo") { api.catalogo() }

    /**
     * usuarioEmpresaId is forwarded as is, and the list is returned as the API gives it, with no
     * filtering here.
     */
    override suspend fun listarPermisos(usuarioEmpresaId: Long): List<PermisoNotificacionResponse> =
        SafeApiCall.executeGet("Notificaciones.permisos") { api.permisos(usuarioEmpresaId) }

    /**
     * The request is sent unmodified and the result is dropped, so a caller that needs the new
     * state must call listarPermisos again.
     */
    override suspend fun configurarPermiso(request: ConfigurarPermisoRequest) {
        SafeApiCall.execute("Notificaciones.configurarPermiso") { api.configurarPermiso(request) }
    }
}
