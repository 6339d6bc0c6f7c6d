/*
 * Enter-key counterpart of the button handler: invoking it passes the same four captured values to
 * registrar, so either trigger makes the identical call.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState

private class RegistrarPersonaDesdeEnter(
    private val isCreandoPersona: Boolean,
    private val onCrearPersona: (String, String) -> Unit,
    private val nuevoNombre: MutableState<String>,
    private val nuevoTelefono: MutableState<String>
) : () -> Unit {

    override operator fun invoke() {
        registrar(isCreandoPersona, onCrearPersona, nuevoNombre, nuevoTelefono)
    }
}
