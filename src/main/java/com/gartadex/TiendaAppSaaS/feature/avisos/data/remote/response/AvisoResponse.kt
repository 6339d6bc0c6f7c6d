package com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Aviso (nota o tarea) tal como lo devuelve el backend; color y visibilidad llegan como texto.
 */
@Serializable
data class AvisoResponse(
    val id: Long,
    val texto: String = "",
    val color: String? = null,
    val visibilidad: String? = null,
    val esTarea: Boolean = false,
    val realizado: Boolean = false,
    val realizadoPorNombre: String? = null,
    val autorId: Long? = null,
    val autorNombre: String? = null,
    val fechaExpira: String? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
)
