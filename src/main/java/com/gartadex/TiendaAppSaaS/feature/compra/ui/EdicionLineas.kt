package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse

/**
 * Callbacks de edición/eliminación por línea del listado de detalle, agrupados en un objeto.
 *
 * @param enabled si la edición está habilitada.
 * @param onEditar línea a editar.
 * @param onEliminar ids de línea + un indicador booleano.
 */
class EdicionLineas(
    val enabled: Boolean,
    val onEditar: (CompraDetalleLineaResponse) -> Unit,
    val onEliminar: (List<Long>, Boolean) -> Unit
)
