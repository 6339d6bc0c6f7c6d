package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

// Permisos para la vista de detalle o historial de una caja
data class PermisosDetalleCaja(
    val verDetalle: Boolean,
    val verHistorial: Boolean,
    val exportar: Boolean,
    val editar: Boolean = false,
)
