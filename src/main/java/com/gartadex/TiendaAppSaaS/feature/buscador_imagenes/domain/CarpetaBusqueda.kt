/*
 * Describes a folder by path, name, availability, and photo and subfolder counts.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain

data class CarpetaBusqueda(
    val ruta: String,
    val nombre: String,
    val disponible: Boolean,
    val totalFotos: Int,
    val subcarpetas: Int,
)
