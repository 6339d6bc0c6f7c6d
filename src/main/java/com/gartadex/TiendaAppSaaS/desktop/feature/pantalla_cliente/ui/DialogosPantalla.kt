package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/** Qué diálogos están abiertos. */
internal data class DialogosPantalla(
    val reemplazo: Boolean = false,
    val desvincular: Boolean = false,
)
