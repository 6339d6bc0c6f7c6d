package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/** Acciones sobre un ítem del conteo. */
data class ConteoItemAcciones(
    val onRegistro: () -> Unit = {},
    val onTerminar: () -> Unit = {},
    val onRecontar: () -> Unit = {},
    val onQuitar: () -> Unit = {},
    val onEliminarRegistro: (ConteoRegistroResponse) -> Unit = {},
)
