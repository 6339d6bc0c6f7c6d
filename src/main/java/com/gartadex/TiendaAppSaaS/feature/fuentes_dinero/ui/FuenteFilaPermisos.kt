package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/** Acciones disponibles en una fila de fuente. */
data class FuenteFilaPermisos(
    val editar: Boolean,
    val cambiarEstado: Boolean,
    val crearCajaFisica: Boolean = false,
)
