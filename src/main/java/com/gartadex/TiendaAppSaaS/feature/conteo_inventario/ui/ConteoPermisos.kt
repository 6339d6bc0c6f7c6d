package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Permisos de módulo. Los defaults son `true`.
 */
data class ConteoPermisos(
    val puedeCrear: Boolean = true,
    val puedeCrearRevision: Boolean = true,
    val puedeVerResumen: Boolean = true,
    val puedeRegistrar: Boolean = true,
)
