/*
 * Holds three composable lambdas that each render ReporteClientesContent with a fresh
 * ReporteClientesActions() and the state built by estadoEjemplo().
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ReporteClientesScreenKt` {
    internal val `lambda$-1760073286`: @Composable () -> Unit = {
        ReporteClientesContent(estado = estadoEjemplo(), actions = ReporteClientesActions())
    }

    /**
     * Differs from the other two lambdas only in copying the sample state with cargando set to
     * false.
     */
    internal val `lambda$666178040`: @Composable () -> Unit = {
        ReporteClientesContent(
            estado = estadoEjemplo().copy(cargando = false),
            actions = ReporteClientesActions()
        )
    }

    internal val `lambda$1056011088`: @Composable () -> Unit = {
        ReporteClientesContent(estado = estadoEjemplo(), actions = ReporteClientesActions())
    }
}
