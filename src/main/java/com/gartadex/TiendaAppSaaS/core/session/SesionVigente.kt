package com.gartadex.TiendaAppSaaS.core.session

/** Una sesión guardada + su generación. */
data class SesionVigente(val sesion: SesionGuardada, val generation: String?) {
    /**
     * A getter, so every access builds a new SesionOrigen.
     */
    val origen get() = SesionOrigen(sesion.usuarioEmpresaId, generation)
}
