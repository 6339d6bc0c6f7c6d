/*
 * Declares suspending calls that read the notification category catalog, read one user's
 * permissions by usuarioEmpresaId, and send a single permission change.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.domain

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request.ConfigurarPermisoRequest
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.CategoriaNotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.PermisoNotificacionResponse

/** Matriz de permisos de notificaciones por usuario. */
interface NotificacionMatrizRepository {
    suspend fun listarCatalogo(): List<CategoriaNotificacionResponse>
    suspend fun listarPermisos(usuarioEmpresaId: Long): List<PermisoNotificacionResponse>
    /**
     * This call returns nothing, so the caller gets no updated permission back from it.
     */
    suspend fun configurarPermiso(request: ConfigurarPermisoRequest)
}
