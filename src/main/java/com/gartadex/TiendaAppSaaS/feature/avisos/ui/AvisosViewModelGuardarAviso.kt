/*
 * Saves a notice through the repository. It creates a new notice under key when editando is null,
 * and otherwise updates the notice with editando's id. Both requests carry the same form fields,
 * with color and visibilidad sent as their name strings. The Aviso returned by whichever
 * repository call ran is the result.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.ActualizarAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.CrearAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

internal suspend fun AvisosViewModel.guardarAviso(
    editando: Aviso?,
    key: String?,
    texto: String,
    form: AvisoForm,
): Aviso {
    return if (editando == null) {
        // Creating requires a non-null key; if key is null, the !! assertion throws
        // NullPointerException before any request is built.
        repository.crear(
            key!!,
            CrearAvisoRequest(
                texto = texto,
                color = form.color.name,
                visibilidad = form.visibilidad.name,
                esTarea = form.esTarea,
                fechaExpira = form.fechaExpira,
            ),
        )
    } else {
        repository.actualizar(
            editando.id,
            ActualizarAvisoRequest(
                texto = texto,
                color = form.color.name,
                visibilidad = form.visibilidad.name,
                esTarea = form.esTarea,
                fechaExpira = form.fechaExpira,
            ),
        )
    }
}
