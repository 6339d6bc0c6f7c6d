/*
 * Keeps three fixed composable lambdas that render ProductoFichaPanel full size with medium
 * padding and no-op onAction and onDismiss callbacks, each starting from the estadoEjemplo sample
 * state. The first two build the same state: product 858 with the fichaEjemplo ficha, and a
 * FichaContexto of 3 days with utilidadPeriodoQ 10352.57. The third shows the loading case.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal

internal object ComposableSingletonsReporteProductosFicha {
    // Cached instance of initialized composable preview
    internal val lambda1180990433: @Composable () -> Unit = {
        val s = estadoEjemplo().copy(
            productCode = 858L,
            ficha = fichaEjemplo(),
        )
        ProductoFichaPanel(
            estado = s,
            contexto = FichaContexto(diasPeriodo = 3L, utilidadPeriodoQ = Decimal("10352.57")),
            onAction = {},
            onDismiss = {},
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceMedium),
        )
    }

    /**
     * Takes the same inputs as lambda1180990433, so both render the same panel.
     */
    internal val lambda1387776908: @Composable () -> Unit = {
        val s = estadoEjemplo().copy(
            productCode = 858L,
            ficha = fichaEjemplo(),
        )
        ProductoFichaPanel(
            estado = s,
            contexto = FichaContexto(diasPeriodo = 3L, utilidadPeriodoQ = Decimal("10352.57")),
            onAction = {},
            onDismiss = {},
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceMedium),
        )
    }

    /**
     * No ficha is copied in and contexto is null, so the panel has only the isLoadingFicha flag
     * and product 858 to work from.
     */
    internal val lambda1586743593: @Composable () -> Unit = {
        val s = estadoEjemplo().copy(productCode = 858L, isLoadingFicha = true)
        ProductoFichaPanel(
            estado = s,
            contexto = null,
            onAction = {},
            onDismiss = {},
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceMedium),
        )
    }
}
