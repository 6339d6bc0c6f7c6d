package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Resultado de leer una carpeta de imágenes.
 *
 * @property archivos Archivos de imagen encontrados en la carpeta.
 * @property subcarpetas Cantidad de subcarpetas encontradas.
 */
data class LecturaCarpetaImagenes(
    val nombre: String,
    val archivos: List<ArchivoImagenLocal>,
    val subcarpetas: Int,
)
