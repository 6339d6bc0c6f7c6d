package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Una imagen guardada localmente.
 *
 * [ruta] es la ruta del archivo; [nombreArchivo] es el nombre del archivo.
 */
data class ArchivoImagenLocal(
    val ruta: String,
    val nombreArchivo: String,
    val bytes: Long,
)
