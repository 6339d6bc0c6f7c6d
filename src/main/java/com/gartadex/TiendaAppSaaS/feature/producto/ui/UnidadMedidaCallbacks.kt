package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel

/**
 * Callbacks del selector de unidades de medida. Todos son opcionales.
 */
data class UnidadMedidaCallbacks(
    val onCargar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onCrear: (String, String, String, String) -> Unit =
        { _, _, _, _ -> },
    val onUnidadCreadaVista: () -> Unit = {},
    val onLimpiarError: () -> Unit = {},
    /** Sub-VM de unidades; null si no se provee. */
    val gestion: UnidadMedidaViewModel? = null,
)
