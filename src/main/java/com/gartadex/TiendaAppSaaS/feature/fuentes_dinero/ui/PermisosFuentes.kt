/*
 * Bundles one boolean create permission with a FuenteFilaPermisos value.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

data class PermisosFuentes(
    val crear: Boolean,
    val fila: FuenteFilaPermisos,
)
