/*
 * Turns a session-end code and message into a Spanish text for the user. Keywords in the message
 * are checked first, lowercased, and the code is consulted only when none of the earlier keywords
 * match.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

fun motivoSesionFinalizada(codigo: String?, mensaje: String?): String {
    val raw = mensaje?.trim().orEmpty()
    // Only the text after the first "|" is kept, so "X|Contraseña cambiada" becomes "Contraseña
    // cambiada" and matches "contrase". A null message becomes empty and falls through to the code
    // checks.
    val motivo = if (raw.contains("|")) raw.substringAfter("|").trim() else raw
    val m = motivo.lowercase()

    return when {
        m.contains("contrase") ->
            "Se cerró tu sesión porque se cambió la contraseña de tu cuenta."

        m.contains("otro dispositivo") || m.contains("propio usuario") ->
            "Se cerró tu sesión porque iniciaste sesión en otro dispositivo."

        m.contains("pantalla revocada") || m.contains("desvincul") ->
            "Este dispositivo fue desvinculado por el administrador."

        m.contains("desactiv") ->
            "Tu cuenta fue desactivada. Contacta al administrador."

        codigo == "SESION_EXPIRADA" || codigo == "TOKEN_EXPIRADO" ->
            "Tu sesión expiró. Vuelve a iniciar sesión."

        m.contains("revocada") || codigo == "SESION_INVALIDA" ->
            "Tu sesión fue cerrada por seguridad."

        else ->
            "Tu sesión finalizó. Vuelve a iniciar sesión para continuar."
    }
}
