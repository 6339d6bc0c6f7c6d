/*
 * Holds the screen state for service-hours blocking, extension requests, admin notices and
 * remaining grace minutes.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui

/**
 * Every field has a default, so a no-argument instance means unblocked, nothing pending and no
 * error.
 */
data class HorarioServicioUiState(
    val bloqueado: Boolean = false,
    val mensaje: String = "",
    val solicitudPendiente: Boolean = false,
    val solicitandoExtension: Boolean = false,
    val errorSolicitud: String? = null,
    val avisoSolicitudAdmin: String? = null,
    val avisoSolicitudUsuarioId: Long? = null,
    /** Modo de turno. */
    val modoTurno: String? = null,
    /** Minutos de gracia restantes. */
    val minutosGraciaRestantes: Long? = null,
)
