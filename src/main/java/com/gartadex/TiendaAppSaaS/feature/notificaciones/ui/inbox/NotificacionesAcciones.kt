package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse

/**
 * Agrupa las acciones de la bandeja. Todas opcionales: por defecto no hacen nada.
 */
class NotificacionesAcciones(
    val onMarcarLeida: (Long) -> Unit = {},
    val onMarcarTodas: () -> Unit = {},
    val onEliminar: (Long) -> Unit = {},
    val onPedirVaciar: () -> Unit = {},
    val onCancelarVaciar: () -> Unit = {},
    val onVaciar: () -> Unit = {},
    val onCargarMas: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onSincronizar: () -> Unit = {},
    /** Abre la notificación indicada. */
    val onAbrir: (NotificacionResponse) -> Unit = {},
)
