package com.gartadex.TiendaAppSaaS.feature.combo.ui

/** Permisos para la pantalla Combos. */
data class PermisosCombo(
    val crear: Boolean,
    val editar: Boolean,
    val eliminar: Boolean,
    val historial: Boolean,
    val catalogo: Boolean = true
)
