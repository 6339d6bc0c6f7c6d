package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

/** Estado y acción del switch "Llevar". */
private class SwitchLlevar(
    val activo: Boolean,
    val puede: Boolean,
    val onToggle: (Boolean) -> Unit,
)
