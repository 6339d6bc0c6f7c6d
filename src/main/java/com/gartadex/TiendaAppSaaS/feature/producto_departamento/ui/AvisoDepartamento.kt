/*
 * Carries a success flag together with a title and message.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

data class AvisoDepartamento(
    val exito: Boolean,
    val titulo: String,
    val mensaje: String,
)
