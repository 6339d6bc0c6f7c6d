/*
 * Defines the domain model of a notice and maps the network response into it; the model also
 * derives whether the notice was edited and who may manage it.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.domain

import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.response.AvisoResponse
import kotlinx.serialization.Serializable

@Serializable
data class Aviso(
    val id: Long,
    val texto: String,
    val color: ColorAviso,
    val visibilidad: VisibilidadAviso,
    val esTarea: Boolean,
    val realizado: Boolean,
    val realizadoPorNombre: String?,
    val autorId: Long?,
    val autorNombre: String,
    val fechaExpira: String?,
    val fechaCreacion: String?,
    val fechaActualizacion: String? = null
) {
    /**
     * Any non-null update timestamp counts as an edit, whatever its value.
     */
    val editado: Boolean get() = fechaActualizacion != null

    // Managers may manage any notice; others only the ones they wrote.
    fun puedeGestionar(miUsuarioEmpresaId: Long?, esMando: Boolean): Boolean {
        // A null user id never matches, so a non-manager without an id can't match a notice whose
        // author id is also null.
        return esMando || (miUsuarioEmpresaId != null && miUsuarioEmpresaId == autorId)
    }
}

/**
 * A missing author name becomes an empty string.
 */
fun AvisoResponse.toDomain() = Aviso(
    id = id,
    texto = texto,
    color = ColorAviso.desde(color),
    visibilidad = VisibilidadAviso.desde(visibilidad),
    esTarea = esTarea,
    realizado = realizado,
    realizadoPorNombre = realizadoPorNombre,
    autorId = autorId,
    autorNombre = autorNombre ?: "",
    fechaExpira = fechaExpira,
    fechaCreacion = fechaCreacion,
    fechaActualizacion = fechaActualizacion,
)
