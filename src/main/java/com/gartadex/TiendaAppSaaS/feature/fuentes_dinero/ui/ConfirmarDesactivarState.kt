package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/** Estado de la confirmación para desactivar una fuente. */
data class ConfirmarDesactivarState(
    val id: Long,
    val nombre: String,
    val errorMessage: String? = null,
) {
    val error: String? get() = errorMessage
}
