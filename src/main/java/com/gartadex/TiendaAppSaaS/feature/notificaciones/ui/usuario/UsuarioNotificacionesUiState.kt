/*
 * Immutable screen state for one user's notification settings, holding the editable rows and a
 * snapshot of the saved levels; every derived getter recomputes from these fields on each access.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

data class UsuarioNotificacionesUiState(
    val usuarioEmpresaId: Long = 0L,
    val nombreUsuario: String = "",
    val roles: List<String> = emptyList(),
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val filas: List<FilaNotificacion> = emptyList(),
    /** Foto de la matriz guardada; para detectar celdas cambiadas. */
    val original: Map<String, CeldaNivel> = emptyMap(),
    val mostrarTodas: Boolean = false,
    val isSubmitting: Boolean = false,
    val mensaje: String? = null,
    val mostrarDescarte: Boolean = false
) {
    val filasVisibles: List<FilaNotificacion>
        get() = if (mostrarTodas) filas else filas.filter { it.relevante }

    /**
     * groupBy keeps modules in the order their first visible row appears.
     */
    val visiblesPorModulo: Map<String, List<FilaNotificacion>>
        get() = filasVisibles.groupBy { it.categoria.modulo }

    /**
     * Counts across all filas even when mostrarTodas shows them.
     */
    val ocultasPorPermiso: Int
        get() = filas.count { !it.relevante }

    /** Filas que difieren de la matriz guardada (se consideran ediciones pendientes). */
    val cambios: List<FilaNotificacion>
        get() = filas.filter { it.nivel != (original[it.categoria.codigo] ?: CeldaNivel.OFF) }

    val hayCambios: Boolean
        get() = cambios.isNotEmpty()

    /**
     * A code absent from original is compared as OFF, so a row at any other level counts as
     * changed; an unknown code yields false.
     */
    fun estaCambiada(codigo: String): Boolean =
        (filas.firstOrNull { it.categoria.codigo == codigo }?.let { fila ->
            fila.nivel != (original[codigo] ?: CeldaNivel.OFF)
        }) ?: false
}
