package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/** Agrupa los callbacks del formulario. */
data class MovimientoFormCallbacks(
    val onUpdate: ((MovimientoFormState) -> MovimientoFormState) -> Unit = {},
    val onRegistrar: () -> Unit = {},
    val onVolver: () -> Unit = {},
    val onRecargarSaldo: () -> Unit = {}
)
