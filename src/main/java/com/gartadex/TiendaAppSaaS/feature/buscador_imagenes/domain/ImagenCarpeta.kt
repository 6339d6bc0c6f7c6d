/*
 * Describes one image file found within a folder.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain

data class ImagenCarpeta(
    val ruta: String,
    val carpetaRuta: String,
    val nombreArchivo: String,
    val codigo: String,
    val nombre: String,
    val clave: String,
    val bytes: Long,
) {
    /**
     * Uppercased text after the last dot, so "foto.jpg" gives "JPG", and a name without a dot
     * gives empty.
     */
    val formato: String
        get() = nombreArchivo.substringAfterLast('.', "").uppercase()
}
