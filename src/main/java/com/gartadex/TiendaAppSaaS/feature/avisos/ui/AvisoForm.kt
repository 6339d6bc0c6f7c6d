/*
 * Holds immutable form state for editing an aviso, defaulting to empty yellow text visible to
 * everyone, not a task, with no expiry and both error fields null.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso

data class AvisoForm(
    val texto: String = "",
    val color: ColorAviso = ColorAviso.AMARILLO,
    val visibilidad: VisibilidadAviso = VisibilidadAviso.TODOS,
    val esTarea: Boolean = false,
    val fechaExpira: String? = null,
    val textoError: String? = null,
    val errorGuardar: String? = null,
)
