package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.coroutines.CoroutineScope

/**
 * Cuerpo del rechazo de sesión: si la sesión rechazada es la activa, avisa del cierre
 * y después la quita sin volver a tomar el mutex.
 */
@Suppress("UNUSED_PARAMETER") // `scope` es el receptor de la corrutina; no se usa
internal suspend fun rejectSessionBody(
    scope: CoroutineScope,
    expected: SesionVigente,
    preferences: AuthPreferences,
    codigo: String,
    mensaje: String,
) {
    val id = expected.sesion.usuarioEmpresaId
    val snapshot = preferences.instantanea.value
    // Only the active session fires the end notice; rejecting any other stored session removes it
    // silently.
    if (snapshot.almacen?.sesionActivaId == id) {
        // Avisa antes de quitar la sesión.
        preferences.sesionFinalizada.disparar(codigo, mensaje)
    }
    // Removal always runs, after any notice has been fired.
    preferences.quitarSinMutex(id)
}
