package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/** Callbacks de acciones de la revisión del conteo. Por defecto no hacen nada. */
data class ConteoRevisionAcciones(
    val onRegistro: (ConteoItemResponse) -> Unit = {},
    val onTerminar: (Long) -> Unit = {},
    val onRecontar: (ConteoItemResponse) -> Unit = {},
    val onQuitar: (ConteoItemResponse) -> Unit = {},
    val onEliminarRegistro: (ConteoItemResponse, ConteoRegistroResponse) -> Unit = { _, _ -> },
)
