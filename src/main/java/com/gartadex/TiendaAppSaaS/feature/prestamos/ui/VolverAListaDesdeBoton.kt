/*
 * Button handler that calls volverALista with its four captured values, the same call the Escape
 * handler makes while nuevaPersona is true.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState

private class VolverAListaDesdeBoton(
    private val onLimpiarPersonaError: () -> Unit,
    private val nuevoNombre: MutableState<String>,
    private val nuevoTelefono: MutableState<String>,
    private val nuevaPersona: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        volverALista(onLimpiarPersonaError, nuevoNombre, nuevoTelefono, nuevaPersona)
    }
}
