package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import kotlinx.serialization.Serializable

/** Actualizacion parcial de observacion/asignacion. */
@Serializable
data class ActualizarConteoRequest(
    val observacion: String? = null,
    val asignadoA: Long? = null,
    /** true para revocar la asignacion. */
    val quitarAsignacion: Boolean? = null
)
