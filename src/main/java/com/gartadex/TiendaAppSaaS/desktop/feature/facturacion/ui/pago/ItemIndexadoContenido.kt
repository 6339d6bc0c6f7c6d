package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Contenido de cada fila de `itemsIndexed` en el buscador de clientes: muestra la
 * sugerencia y la marca cuando su índice coincide con [marcada].
 */
internal class ItemIndexadoContenido(
    private val items: List<Any?>,
    private val acciones: PagoAcciones,
    private val marcada: MutableState<Int>,
) {
    @Composable
    operator fun invoke(LazyItemScope: LazyItemScope, index: Int) {
        // The cast throws if items holds anything other than ClienteSugerenciaUiModel.
        val sugerencia = items[index] as ClienteSugerenciaUiModel
        // The click lambda is remembered per acciones and sugerencia, so SugerenciaFila gets the
        // same instance across recompositions.
        SugerenciaFila(
            sugerencia,
            index == marcada.value,
            remember(acciones, sugerencia) { { acciones.onSeleccionarSugerencia(sugerencia) } },
        )
    }
}
