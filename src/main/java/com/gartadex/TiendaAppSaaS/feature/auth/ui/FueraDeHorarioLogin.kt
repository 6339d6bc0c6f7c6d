/*
 * Pairs a message with a boolean flag that defaults to false.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

data class FueraDeHorarioLogin(
    val mensaje: String,
    val solicitudEnviada: Boolean = false,
)
