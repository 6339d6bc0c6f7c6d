package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel

// Piezas que el selector de contraparte llama y que no existían en ninguna parte.

// Lectura y escritura de los estados del diálogo con los nombres que usan sus ayudantes.
internal fun getQuery(query: MutableState<String>): String = query.value
internal fun setQuery(query: MutableState<String>, valor: String) { query.value = valor }
internal fun getNuevoNombre(nombre: MutableState<String>): String = nombre.value
internal fun setNuevoNombre(nombre: MutableState<String>, valor: String) { nombre.value = valor }
internal fun getNuevoTelefono(telefono: MutableState<String>): String = telefono.value
internal fun setNuevoTelefono(telefono: MutableState<String>, valor: String) { telefono.value = valor }
internal fun setNuevaPersona(nuevaPersona: MutableState<Boolean>, valor: Boolean) { nuevaPersona.value = valor }
internal fun getElegida(elegida: MutableState<ContraparteUiModel?>): ContraparteUiModel? = elegida.value
