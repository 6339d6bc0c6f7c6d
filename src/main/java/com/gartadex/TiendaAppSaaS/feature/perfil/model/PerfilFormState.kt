/*
 * Holds the text of every profile form field, each defaulting to an empty string, so a fresh
 * instance is a blank form.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.model

data class PerfilFormState(
    val nombres           : String = "",
    val apellidos         : String = "",
    val email             : String = "",
    val telefono          : String = "",
    val fechaNacimiento   : String = "",
    val contrasenaActual  : String = "",
    val contrasenaNueva   : String = "",
    val contrasenaConfirmar: String = "",
)
