package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/**
 * Matching is case-sensitive, and any other value, including an empty one, shows as "Cuenta
 * propia".
 */
fun tipoRegistroLabel(tipo: String): String = when (tipo) {
    "EMPLEADO" -> "Empleado"
    "INVITADO" -> "Invitado"
    else -> "Cuenta propia"
}
