package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse

/**
 * Estado de la bandeja de notificaciones. `cargandoMas` = carga de la siguiente página.
 */
data class NotificacionInboxUiState(
    val notificaciones: List<NotificacionResponse> = emptyList(),
    val pagina: Int = 0,
    val hayMas: Boolean = false,
    val noLeidas: Long = 0,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val cargandoMas: Boolean = false,
    val error: String? = null,
    val isSubmitting: Boolean = false,
    /** `true` para pedir confirmación antes de vaciar la bandeja. */
    val mostrarConfirmarVaciar: Boolean = false,
    /** `true` mientras se vacía la bandeja. */
    val isVaciando: Boolean = false,
)
