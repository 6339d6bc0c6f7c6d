/*
 * Display metadata for a module: title, optional description, priority defaulting to 100, and a
 * highlight flag.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.ui

internal data class ModuloMeta(
    val titulo: String,
    val descripcion: String? = null,
    val prioridad: Int = 100,
    val destacado: Boolean = false,
)
