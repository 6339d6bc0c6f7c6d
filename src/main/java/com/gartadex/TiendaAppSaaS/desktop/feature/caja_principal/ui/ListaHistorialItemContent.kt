package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Row content as a class: each slot reads only these constructor fields. `items` indexes the slot,
 * while `docs` and `foco` decide which row is focused.
 */
internal class ListaHistorialItemContent(
    private val items: List<DocumentoVenta>,
    private val state: CajaHistorialUiState,
    private val docs: List<DocumentoVenta>,
    private val foco: Int,
    private val acciones: CajaHistorialAcciones,
    private val listaEnfocadaState: MutableState<Boolean>,
    private val focoUuidState: MutableState<String?>,
    private val listaFocus: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    // `focoUuid` solo se escribe dentro del lambda `onSeleccion`.
    private var focoUuid by focoUuidState
    // Contenido por slot — equivale al bloque `itemContent = { }` de la versión lambda.
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // `index` must be valid for `items`, otherwise this throws.
        val doc = items[index]
        val esHuerfana = state.filtroEfectivo == FiltroHistorial.HUERFANAS
        // seleccionada por uuidSync
        val seleccionada = state.ventaSeleccionada?.uuidSync == doc.uuidSync
        // enfocada: la lista tiene el foco y el documento en la posición `foco` es este
        val enfocada = listaEnfocadaState.value && doc.uuidSync == docs.getOrNull(foco)?.uuidSync
        // nombre del vendedor solo si coincide con el del estado
        val nombreSinApertura = doc.vendedorNombre?.takeIf { state.coincideVendedor(doc) }

        // Callbacks memoizados por fila.
        // onSeleccion sincroniza antes el foco del teclado al uuid clickeado y luego delega a onSeleccion.
        val onSeleccion = remember(doc, scope, acciones) {
            {
                focoUuid = doc.uuidSync
                // runCatching swallows any exception from requestFocus, so acciones.onSeleccion
                // still runs after focoUuid is set.
                scope.runCatching { listaFocus.requestFocus() }
                acciones.onSeleccion(doc)
            }
        }
        // Upload is offered only for locally retained documents that are neither SIN_TURNO nor
        // SINCRONIZADO. Otherwise null is passed.
        val onSubir = if (
            doc.retenidaLocal &&
            doc.estado != EstadoDocVenta.SIN_TURNO &&
            doc.estado != EstadoDocVenta.SINCRONIZADO
        ) remember(acciones, doc) { { acciones.onSubirVenta(doc) } } else null
        // Delete exists only under the HUERFANAS filter.
        val onEliminar = if (esHuerfana) remember(acciones, doc) { { acciones.onPedirEliminar(doc) } } else null
        // Adopt also requires an open session, adoption allowed in the shift, and no server id
        // yet.
        val onAdoptar = if (esHuerfana && !state.sinApertura && state.puedeAdoptarEnTurno && doc.idServidor == null)
            remember(acciones, doc) { { acciones.onAdoptar(doc) } } else null

        FilaDocumento(
            v = doc,
            seleccionada = seleccionada,
            enfocada = enfocada,
            vendedorSinApertura = nombreSinApertura,
            onSeleccion = onSeleccion,
            onSubirVenta = onSubir,
            onEliminar = onEliminar,
            onAdoptar = onAdoptar,
        )
    }
}
