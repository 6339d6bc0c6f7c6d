package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.CategoriaNotificacionResponse

/**
 * Datos de una fila de notificación: la categoría, el nivel elegido para su
 * celda y si la fila es relevante.
 */
data class FilaNotificacion(
    val categoria: CategoriaNotificacionResponse,
    val nivel: CeldaNivel,
    val relevante: Boolean
)
