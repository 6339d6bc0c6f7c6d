/*
 * Button click handler that passes its captured creation flag, creation callback and name and
 * phone states to registrar, the same call the Enter-key handler makes.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState

private class RegistrarPersonaDesdeBoton(
    private val isCreandoPersona: Boolean,
    private val onCrearPersona: (String, String) -> Unit,
    private val nuevoNombre: MutableState<String>,
    private val nuevoTelefono: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        registrar(isCreandoPersona, onCrearPersona, nuevoNombre, nuevoTelefono)
    }
}
