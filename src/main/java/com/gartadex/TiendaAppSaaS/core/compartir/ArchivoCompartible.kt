/*
 * Describes one shareable file by its paths, MIME type and name.
 */
package com.gartadex.TiendaAppSaaS.core.compartir

data class ArchivoCompartible(
    val rutas: List<String>,
    val mime: String,
    val nombre: String,
)
