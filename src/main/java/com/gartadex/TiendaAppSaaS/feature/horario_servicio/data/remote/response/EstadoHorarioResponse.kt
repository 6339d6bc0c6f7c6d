package com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response

import kotlinx.serialization.Serializable

/** Estado del horario de servicio. */
@Serializable
data class EstadoHorarioResponse(
    val restringido: Boolean? = null,
    val dentroHorario: Boolean? = null,
    val accesoPermitido: Boolean? = null,
    val horaServidor: String? = null,
    val horarioInicio1: String? = null,
    val horarioFin1: String? = null,
    val horarioInicio2: String? = null,
    val horarioFin2: String? = null,
    val extensionActiva: Boolean? = null,
    val extensionExpira: String? = null,
    val solicitudPendiente: Boolean? = null,
    val solicitadaPor: String? = null,
    val horarioDias: List<Int>? = null,
    val toleranciaMin: Int? = null,
    val graciaCajaMin: Int? = null,
    val motivo: String? = null,
    val mensaje: String? = null,
    val proximoAcceso: String? = null,
    val modoTurno: String? = null,
    val minutosGraciaRestantes: Long? = null,
    // Lista de solicitudes de extensión pendientes
    val solicitudesPendientes: List<SolicitudExtensionResponse>? = null
)
