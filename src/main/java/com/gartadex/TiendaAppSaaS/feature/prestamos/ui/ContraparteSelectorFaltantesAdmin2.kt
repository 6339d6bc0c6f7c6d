package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import java.text.Normalizer

// Piezas que el selector de contraparte llama y que no existían en ninguna parte.

/** Texto para comparar búsquedas: minúsculas y sin tildes ("José" -> "jose"). */
internal fun normalizarContraparte(texto: String): String =
    Normalizer.normalize(texto.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

// Lectura y escritura de los estados del diálogo con los nombres que usan sus ayudantes.
internal fun getQuery(query: MutableState<String>): String = query.value
internal fun setQuery(query: MutableState<String>, valor: String) { query.value = valor }
internal fun getNuevoNombre(nombre: MutableState<String>): String = nombre.value
internal fun setNuevoNombre(nombre: MutableState<String>, valor: String) { nombre.value = valor }
internal fun getNuevoTelefono(telefono: MutableState<String>): String = telefono.value
internal fun setNuevoTelefono(telefono: MutableState<String>, valor: String) { telefono.value = valor }
internal fun setNuevaPersona(nuevaPersona: MutableState<Boolean>, valor: Boolean) { nuevaPersona.value = valor }
internal fun getElegida(elegida: MutableState<ContraparteUiModel?>): ContraparteUiModel? = elegida.value

/** Fila de la lista por posición: enfocada si es la del foco; al pulsarla queda elegida. */
@Composable
internal fun ContraparteItem(
    index: Int,
    item: ContraparteUiModel,
    foco: MutableState<Int>,
    elegida: MutableState<ContraparteUiModel?>,
    focoBusqueda: FocusRequester,
) = ContraparteItem(item, item == elegida.value, index == foco.value) {
    foco.value = index
    elegida.value = item
    runCatching { focoBusqueda.requestFocus() }
}
