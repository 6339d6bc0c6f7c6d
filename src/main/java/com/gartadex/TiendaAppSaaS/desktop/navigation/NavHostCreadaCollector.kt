/*
 * Runs whichever callback a Compose State holds each time the Flow emits.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class NavHostCreadaCollector<T>(
    private val creadaDelegate: State<(() -> Unit)>,
) : FlowCollector<Unit> {
    /**
     * The State is read on each emission, so a swapped callback applies to later emissions.
     */
    override suspend fun emit(value: Unit) = creadaDelegate.value.invoke()
}
