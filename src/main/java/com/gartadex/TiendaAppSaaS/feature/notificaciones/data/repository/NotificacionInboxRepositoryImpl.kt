/*
 * Serves the notification inbox by handing each operation to NotificacionInboxApiService. Reads go
 * through SafeApiCall.executeGet and changes through SafeApiCall.execute, each tagged with an
 * operation label. The mark-as-read calls return the server's remaining unread count.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.api.NotificacionInboxApiService
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionInboxRepository

class NotificacionInboxRepositoryImpl(
    private val api: NotificacionInboxApiService
) : NotificacionInboxRepository {

    override suspend fun listar(page: Int, size: Int): PageResponse<NotificacionResponse> =
        SafeApiCall.executeGet("Notificaciones.listar") { api.listar(page, size) }

    override suspend fun noLeidas(): Long =
        SafeApiCall.executeGet("Notificaciones.resumen") { api.resumen().noLeidas }

    /**
     * Returns noLeidas from the mark response, so the caller gets the new unread count from the
     * same request without calling noLeidas() again.
     */
    override suspend fun marcarLeida(id: Long): Long =
        SafeApiCall.execute("Notificaciones.marcarLeida") { api.marcarLeida(id).noLeidas }

    override suspend fun marcarTodasLeidas(): Long =
        SafeApiCall.execute("Notificaciones.marcarTodas") { api.marcarTodasLeidas().noLeidas }

    /**
     * Returns nothing, since whatever api.eliminar yields is dropped; vaciarHistorial below does
     * the same.
     */
    override suspend fun eliminar(id: Long) {
        SafeApiCall.execute("Notificaciones.eliminar") { api.eliminar(id) }
    }

    override suspend fun vaciarHistorial() {
        SafeApiCall.execute("Notificaciones.vaciar") { api.vaciarHistorial() }
    }
}
