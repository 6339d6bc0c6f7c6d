/*
 * Declares the suspending inbox calls for paging notifications, counting unread ones, marking them
 * read, deleting one and clearing the history.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse

interface NotificacionInboxRepository {
    suspend fun listar(page: Int, size: Int): PageResponse<NotificacionResponse>
    suspend fun noLeidas(): Long
    /**
     * Both mark calls return a Long, as noLeidas does, and the interface does not define what it
     * means.
     */
    suspend fun marcarLeida(id: Long): Long
    suspend fun marcarTodasLeidas(): Long
    suspend fun eliminar(id: Long)
    suspend fun vaciarHistorial()
}
