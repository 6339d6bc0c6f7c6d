package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

/** Fila del cuadro de comparación. */
internal data class FilaComparada(
    val cents: Long,
    val cantidad: Int,
    val subtotalCents: Long,
    val cantidadDejada: Int?,
    val delta: Int?,
)
