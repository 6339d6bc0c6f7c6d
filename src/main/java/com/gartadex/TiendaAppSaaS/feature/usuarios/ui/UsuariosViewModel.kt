package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse

/**
 * Bounds on short code length; the minimum must stay at or below the maximum.
 */
private const val CODIGO_CORTO_MIN = 6
private const val CODIGO_CORTO_MAX = 15

/**
 * Indica si se permite el reset para un usuario: debe ser EMPLEADO o INVITADO,
 * estar activo y tener el vínculo vigente (`activo`, `estadoVinculo`, `tipoRegistro`).
 */
fun usuarioPermiteReset(u: UsuarioResumenResponse): Boolean =
    (u.tipoRegistro == "EMPLEADO" || u.tipoRegistro == "INVITADO") && u.activo && u.estadoVinculo
