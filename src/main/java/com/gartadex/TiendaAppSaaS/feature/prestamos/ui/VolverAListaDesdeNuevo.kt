/*
 * No-argument wrapper around volverALista that passes the same arguments as the button variant, so
 * either trigger runs the identical call.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState

private class VolverAListaDesdeNuevo(
    private val onLimpiarPersonaError: () -> Unit,
    private val nuevoNombre: MutableState<String>,
    private val nuevoTelefono: MutableState<String>,
    private val nuevaPersona: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        volverALista(onLimpiarPersonaError, nuevoNombre, nuevoTelefono, nuevaPersona)
    }
}
