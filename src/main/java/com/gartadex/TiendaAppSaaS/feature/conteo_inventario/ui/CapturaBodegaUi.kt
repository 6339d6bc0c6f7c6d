package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Cantidad base capturada en una bodega y número de capturas. */
data class CapturaBodegaUi(
    val bodegaId: Long,
    val nombre: String,
    val cantidadBase: Decimal,
    val capturas: Long
)
