package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

// Permisos para crear y editar cajas
data class PermisosCajas(
    val crear: Boolean,
    val editar: Boolean,
)
