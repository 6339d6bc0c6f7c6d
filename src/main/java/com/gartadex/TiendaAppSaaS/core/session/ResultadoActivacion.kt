package com.gartadex.TiendaAppSaaS.core.session

/**
 * Sesión recién activada junto con las sesiones retiradas durante la operación.
 *
 * @property sesion nueva sesión activa.
 * @property retiradas sesiones retiradas durante esta operación.
 */
data class ResultadoActivacion(
    val sesion: SesionGuardada,
    val retiradas: List<SesionGuardada>
)
