/*
 * Pairs two composable lambdas per table variant: at composition each outer one reads its inner
 * partner as the AppSurface content, so both variants share the same example stock, empty map and
 * no-op callback and differ only in the Long and Boolean arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Lambdas singleton de InventarioTabla: cada superficie con el fondo del tema
// envuelve una tabla con el stock de ejemplo.
internal object `ComposableSingletons$InventarioTablaKt` {
    internal val `lambda$-1542001451`: @Composable () -> Unit = {
        InventarioTabla(
            stockEjemplo(),
            emptyMap(),
            101L,
            true,
            {}
        )
    }

    internal val `lambda$947685972`: @Composable () -> Unit = {
        AppSurface(
            background = AppTheme.colorScheme.background,
            content = `lambda$-1542001451`,
        )
    }

    /**
     * Same call as the first inner lambda except for 102L and false.
     */
    internal val `lambda$-276291432`: @Composable () -> Unit = {
        InventarioTabla(
            stockEjemplo(),
            emptyMap(),
            102L,
            false,
            {}
        )
    }

    internal val `lambda$-900876201`: @Composable () -> Unit = {
        AppSurface(
            background = AppTheme.colorScheme.background,
            content = `lambda$-276291432`,
        )
    }
}
