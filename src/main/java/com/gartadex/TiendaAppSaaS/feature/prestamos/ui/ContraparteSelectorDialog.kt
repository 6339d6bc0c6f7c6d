package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.normalizarContraparte
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

import kotlinx.coroutines.delay

private const val MAX_NOMBRE = 150
private const val MAX_TELEFONO = 20

/** Datos de ejemplo. */
internal val personasEjemplo = listOf(
    ContraparteUiModel(ContraparteTipo.PERSONA, 1L, "María López", "5555-1234"),
    ContraparteUiModel(ContraparteTipo.PERSONA, 2L, "Juan Pérez", "5555-9876"),
    ContraparteUiModel(ContraparteTipo.PERSONA, 3L, "Carlos Ruiz", null),
    ContraparteUiModel(ContraparteTipo.PERSONA, 4L, "Ana Lucía Rodas", "5555-4321")
)

/**
 * Diálogo de selección de contraparte.
 *
 * Muestra una pestaña (Cliente / Proveedor / Personas) según [tab].
 * La pestaña de personas permite registrar o seleccionar dinámicamente.
 * Con búsqueda rápida.
 *
 * @param tab Pestaña a mostrar (controlada desde el padre).
 * @param items Lista de contrapartes a mostrar (clientes o proveedores).
 * @param isLoading true mientras se carga la lista.
 * @param isRefreshing true mientras se refresca la lista.
 * @param seleccionadaTipo Tipo de la contraparte actualmente seleccionada (para pre-selección).
 * @param seleccionadaId ID de la contraparte actualmente seleccionada.
 * @param subtitulo Mensaje de ayuda bajo el título.
 * @param onTabChange Cambio de pestaña Cliente/Proveedor/Personas.
 * @param onRefresh Refresco de la lista dentro del diálogo.
 * @param onSeleccionar Selección de una contraparte.
 * @param onDismiss Cerrar sin cambios.
 * @param mostrarTabs true para mostrar las 3 pestañas (Cliente, Proveedor, Personas).
 * @param listaError Error al cargar la lista.
 * @param isCreandoPersona true mientras se registra una nueva persona.
 * @param personaError Error al registrar una nueva persona.
 * @param onLimpiarPersonaError Limpia [personaError].
 * @param onCrearPersona Crea una persona (nombre, telefono).
 */
@Composable
fun ContraparteSelectorDialog(
    tab: ContraparteTipo,
    items: List<ContraparteUiModel>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    seleccionadaTipo: ContraparteTipo?,
    seleccionadaId: Long?,
    subtitulo: String,
    onTabChange: (ContraparteTipo) -> Unit,
    onRefresh: () -> Unit,
    onSeleccionar: (ContraparteUiModel) -> Unit,
    onDismiss: () -> Unit,
    mostrarTabs: Boolean = true,
    listaError: String? = null,
    isCreandoPersona: Boolean = false,
    personaError: String? = null,
    onLimpiarPersonaError: () -> Unit = {},
    onCrearPersona: ((String, String) -> Unit)? = null
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Kept as MutableState so the dialog content can write the query directly.
    val queryState = remember { mutableStateOf("") }
    var query by queryState

    // Estado de registro dinámico de personas
    val nuevaPersonaState = remember { mutableStateOf(false) }
    val nuevaPersona by nuevaPersonaState
    val nuevoNombreState = remember { mutableStateOf("") }
    val nuevoNombre by nuevoNombreState
    val nuevoTelefonoState = remember { mutableStateOf("") }

    // Recomputed only when tab or items change. A new seleccionadaTipo or seleccionadaId alone
    // does not reset the choice.
    val elegida = remember(tab, items) {
        mutableStateOf(items.firstOrNull { it.tipo == seleccionadaTipo && it.id == seleccionadaId })
    }

    // Query and fields go through the same normalization. An empty or blank query returns items
    // unfiltered.
    val filtradas = remember(items, query) {
        val q = normalizarContraparte(query.trim())
        if (q.isEmpty()) items
        else items.filter { normalizarContraparte(it.nombre).contains(q) ||
            (it.subtitulo?.let { s -> normalizarContraparte(s).contains(q) } == true) }
    }
    // Focus resets whenever the filtered list changes. indexOfFirst gives -1 when the chosen item
    // is absent, so it falls back to the first row.
    val focoState = remember(filtradas) {
        mutableStateOf(filtradas.indexOfFirst { it.id == elegida.value?.id && it.tipo == elegida.value?.tipo }.coerceAtLeast(0))
    }
    val foco by focoState
    val lista = rememberLazyListState()

    // Skipped on an empty list so there is no index to scroll to.
    LaunchedEffect(foco, filtradas) {
        if (filtradas.isNotEmpty()) lista.mostrarItem(foco)
    }

    val focoBusqueda = remember { FocusRequester() }
    val focoNombre = remember { FocusRequester() }

    LaunchedEffect(nuevaPersona) {
        // requestFocus can throw if the requester is not yet attached to a composed node. That
        // failure is ignored.
        runCatching { if (nuevaPersona) focoNombre.requestFocus() else focoBusqueda.requestFocus() }
    }

    var creandoPrevio by remember { mutableStateOf(false) }
    val recienRegistradaState = remember { mutableStateOf<String?>(null) }
    var recienRegistrada by recienRegistradaState
    // Al terminar un registro sin error, vuelve a la lista mostrando la persona creada
    LaunchedEffect(isCreandoPersona, personaError) {
        // Runs only on the edge from creating to not creating with no error, so a failed save
        // keeps the form open and the first composition does nothing. The trimmed name becomes the
        // query so the list filters down to the new person.
        if (creandoPrevio && !isCreandoPersona && personaError == null) {
            val nombre = nuevoNombre.trim()
            recienRegistrada = nombre
            query = nombre
            volverALista(onLimpiarPersonaError, nuevoNombreState, nuevoTelefonoState, nuevaPersonaState)
        }
        // Updated after the check so the next run compares against the previous value of
        // isCreandoPersona.
        creandoPrevio = isCreandoPersona
    }

    // The highlight clears after 2.5 s. A newer registration restarts the timer.
    LaunchedEffect(recienRegistrada) {
        if (recienRegistrada != null) {
            delay(2500L)
            recienRegistrada = null
        }
    }

    val dialogWidth = 520.dp
    // Back press and dismiss are blocked while a person is being saved. Outside clicks never
    // dismiss.
    AppDialog(
        onDismissRequest = { if (!isCreandoPersona) onDismiss() },
        width = dialogWidth,
        dismissOnBackPress = !isCreandoPersona,
        dismissOnClickOutside = false
    ) {
        contenidoDialogo(
            onLimpiarPersonaError, isCreandoPersona, onDismiss,
            nuevaPersonaState, nuevoNombreState, nuevoTelefonoState, queryState,
            personaError, focoNombre, onCrearPersona,
            mostrarTabs, tab, onTabChange,
            isRefreshing, listaError, items, ty, cs, subtitulo,
            focoBusqueda, filtradas, focoState, onSeleccionar, onRefresh,
            isLoading, recienRegistradaState, lista, elegida
        )
    }
}
