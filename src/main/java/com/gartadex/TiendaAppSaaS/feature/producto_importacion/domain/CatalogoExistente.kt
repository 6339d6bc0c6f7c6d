package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

/** Huella del catálogo actual: nombres, códigos de barras y códigos propios. */
data class CatalogoExistente(
    val nombres: Set<String> = emptySet(),
    val barras: Set<String> = emptySet(),
    val codigos: Set<String> = emptySet()
)
