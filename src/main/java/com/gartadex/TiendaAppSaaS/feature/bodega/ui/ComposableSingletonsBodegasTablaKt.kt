/*
 * Holds composable lambdas that render BodegasTabla over the sample list, each paired with an
 * outer lambda that places it on an AppSurface with the theme background.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

object `ComposableSingletons$BodegasTablaKt` {

    /**
     * Row 2 selected and isEmpty false; the last positional argument is a callback that does
     * nothing.
     */
    internal val `lambda$_487254347`: @Composable () -> Unit = {
        BodegasTabla(
            bodegas = bodegasEjemplo(),
            selectedId = 2L,
            isEmpty = false,
            {},
        )
    }

    internal val `lambda$2055373108`: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = `lambda$_487254347`,
        )
    }

    /**
     * isEmpty is passed apart from the list: here it is true while the sample list is still given,
     * with row 1 selected.
     */
    internal val `lambda$1048728856`: @Composable () -> Unit = {
        BodegasTabla(
            bodegas = bodegasEjemplo(),
            selectedId = 1L,
            isEmpty = true,
            {},
        )
    }

    internal val `lambda$_1993869993`: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = `lambda$1048728856`,
        )
    }
}
