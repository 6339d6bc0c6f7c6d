package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

/** Un ítem sin stock suficiente (texto ya formateado). */
data class FaltanteConsumo(
    val nombre: String,
    val textoNecesita: String,
    val textoDisponible: String,
)
