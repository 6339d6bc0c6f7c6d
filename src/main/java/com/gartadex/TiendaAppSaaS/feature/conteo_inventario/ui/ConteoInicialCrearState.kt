package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Estado del formulario para crear un conteo inicial. */
data class ConteoInicialCrearState(
    val observacion: String = "",
    val error: String? = null,
    val isSubmitting: Boolean = false,
)
