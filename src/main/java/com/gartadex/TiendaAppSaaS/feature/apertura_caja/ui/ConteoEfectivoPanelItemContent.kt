/*
 * Renders one cash-count row per list index, inserting the coin-section header before the row
 * whose index equals primeraMoneda. Counts and caps are looked up by the denomination's cents.
 * Callbacks are wrapped in remember so each row keeps stable lambdas across recompositions.
 * Increment and decrement both delegate to mover with the shared blocked set, scope, list state
 * and focus requesters.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the composable LazyItemScope item-lambda type, so an instance can be used wherever
 * such a lambda is expected.
 */
class ConteoEfectivoPanelItemContent(
    private val items: List<Denominacion>,
    private val primeraMoneda: Int,
    private val cantidades: Map<Long, Int>,
    private val enabled: Boolean,
    private val onLimpiar: (esBillete: Boolean) -> Unit,
    private val maximos: Map<Long, Int>,
    private val bloqueadas: Set<Int>,
    private val focos: List<FocusRequester>,
    private val onCantidadChange: (cents: Long, cant: Int) -> Unit,
    private val scope: CoroutineScope,
    private val lista: LazyListState,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, index: Int) {
        val den = items[index]
        if (index == primeraMoneda) {
            // Rótulo de la sección de monedas; "limpiar" solo se habilita
            // cuando hay alguna moneda (menos de 500 centavos) contada.
            val hayMonedas = cantidades.any { (c, count) -> c < 500L && count > 0 }
            RotuloGrupo(
                "MONEDAS",
                hayMonedas && enabled,
                remember(onLimpiar) { { onLimpiar(false) } },
            )
        }
        // An absent entry counts as zero, while max stays null when no cap exists.
        val cant = cantidades[den.cents] ?: 0
        val max = maximos[den.cents]
        val esSaltable = index in bloqueadas
        // focos needs an entry for every index of items.
        val foco = focos[index]
        // Keyed on den so each row reports its own cents, for example (500, c) for the 500-cent
        // row.
        val onCantidadChange = remember(onCantidadChange, den) {
            { c: Int -> onCantidadChange(den.cents, c) }
        }
        // The +1 and -1 steps differ only in direction; keying on index rebuilds them when the
        // row's position changes.
        val onIncrementar = remember(bloqueadas, scope, lista, focos, index) {
            { mover(bloqueadas, scope, lista, focos, index, +1) }
        }
        val onDecrementar = remember(bloqueadas, scope, lista, focos, index) {
            { mover(bloqueadas, scope, lista, focos, index, -1) }
        }
        FilaDenominacion(
            den,
            cant,
            max,
            esSaltable,
            enabled,
            foco,
            onCantidadChange,
            onIncrementar,
            onDecrementar,
        )
    }
}
