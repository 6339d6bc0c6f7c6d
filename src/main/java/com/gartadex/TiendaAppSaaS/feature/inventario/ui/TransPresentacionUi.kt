package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Presentación de un producto con su unidad y factor. */
data class TransPresentacionUi(
    val id: Long,
    val nombre: String,
    val unidadAbrev: String,
    val factor: Decimal
)
