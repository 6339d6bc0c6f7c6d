package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/** Estado de la confirmación para desactivar una fuente. */
data class ConfirmarDesactivarState(
    val id: Long,
    val nombre: String,
    val errorMessage: String? = null,
    /** La fuente es una cuenta de banco activa: al desactivarla se desactiva también su cuenta bancaria. */
    val esBancariaActiva: Boolean = false,
)
