package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso

/**
 * Estado de UI del tablón de avisos.
 *
 * "Nuevo" = lo publicó otro usuario y aún no está marcado como leído.
 *
 * @property rangoUsuario rango del usuario (determina las visibilidades que puede asignar).
 * @property zonaHoraria  zona horaria IANA.
 */
data class AvisosUiState(
    val avisos: List<Aviso> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorCarga: String? = null,

    val mostrarEditor: Boolean = false,
    val editando: Aviso? = null,
    val form: AvisoForm = AvisoForm(),
    val isSubmitting: Boolean = false,

    val eliminando: Aviso? = null,
    val error: String? = null,

    val idsLeidos: Set<Long> = emptySet(),
    val miUsuarioEmpresaId: Long? = null,
    val rangoUsuario: Int = 0,
    val esMando: Boolean = false,
    val zonaHoraria: String = "America/Guatemala"
) {
    /**
     * While miUsuarioEmpresaId is still null, only avisos whose autorId is also null count as the
     * user's own, so other unread ones show as new.
     */
    fun esNueva(aviso: Aviso): Boolean =
        aviso.autorId != miUsuarioEmpresaId && !idsLeidos.contains(aviso.id)

    /**
     * Recomputed on each read. Example: 5 avisos, 2 mine and 1 read → 2 new.
     */
    val nuevasCount: Int get() = avisos.count { esNueva(it) }

    /** Niveles de visibilidad que este usuario puede asignar al publicar. */
    val visibilidadesDisponibles: List<VisibilidadAviso>
        get() = VisibilidadAviso.visiblesPara(rangoUsuario)
}
