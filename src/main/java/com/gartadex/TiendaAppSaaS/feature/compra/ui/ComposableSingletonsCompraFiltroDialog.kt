/*
 * Holds two composable lambdas as object fields, so each is created once and the same instance is
 * reused: a RowScope content block that shows the fixed text "Cancelar", and a sample rendering of
 * CompraFiltroDialog.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

object `ComposableSingletons$CompraFiltroDialogKt` {
    /**
     * Typed as a RowScope extension so it can be passed wherever Row-scoped content is expected;
     * it only shows the fixed label.
     */
    internal val `lambda$1248302015`: @Composable() (RowScope.() -> Unit) =
        { AppText("Cancelar") }

    // Dialog filled with sample data and no-op callbacks.
    internal val `lambda$9026474`: @Composable() (() -> Unit) =
        {
            CompraFiltroDialog(
                CompraFiltroDraft(
                    1L,
                    "Distribuidora Central",
                    orden = CompraOrden.TOTAL,
                ),
                LocalDate(2026, 10, 23),
                emptyList(),
                false,
                null,
                {},
                {},
                {},
                {},
                {},
                {},
            )
        }
}
