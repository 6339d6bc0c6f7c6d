package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

/** Estado de la pestaña Ventas: listado local + estado de la eliminación. */
data class VentasLocalesUiState(
    val cargando: Boolean = true,
    val error: String? = null,
    val ventas: List<VentaLocalUi> = emptyList(),
    val pendienteEliminar: VentaLocalUi? = null,
    val eliminando: Boolean = false,
    val editando: Boolean = false,
)
