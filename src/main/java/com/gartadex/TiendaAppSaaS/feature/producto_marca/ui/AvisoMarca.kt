package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

/** Resultado de una operación, con su título y mensaje para avisar al usuario. */
data class AvisoMarca(
    val exito: Boolean,
    val titulo: String,
    val mensaje: String,
)
