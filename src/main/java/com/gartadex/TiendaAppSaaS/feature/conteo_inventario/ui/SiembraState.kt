package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Siembra masiva del stock de apertura desde un conteo inicial (confirmación, envío y verificación). */
data class SiembraState(
    val pedirConfirmacion: Boolean = false,
    val isSembrando: Boolean = false,
    val error: String? = null,
    val resultado: String? = null,
    /** Conteo cuya siembra se verifica tras perder la respuesta. */
    val verificandoId: Long? = null,
    /** Momento (epoch ms) en que se envió la siembra que se verifica. */
    val verificandoDesde: Long? = null,
)
