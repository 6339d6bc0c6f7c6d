/*
 * Holds composable lambdas as fields of one object, so each is created once and reused. Two show
 * VentasSinSubirCierreDialog with fixed arguments and empty callbacks, and two show a text label.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$VentasSinSubirCierreDialogKt` {
    internal val `lambda$-219676682`: @Composable () -> Unit =
        {
            VentasSinSubirCierreDialog(
                5,
                false,
                null,
                {},
                {},
            )
        }

    /**
     * Unlike the lambda above, this one passes 1 instead of 5 and three empty callbacks instead of
     * two.
     */
    internal val `lambda$-555501156`: @Composable () -> Unit =
        {
            VentasSinSubirCierreDialog(
                1,
                false,
                null,
                {},
                {},
                {},)
        }

    /**
     * Needs a RowScope receiver, so it can only run inside row content.
     */
    internal val `lambda$-360316426`: @Composable RowScope.() -> Unit =
        {
            AppText("Revisar")
        }

    internal val `lambda$1239987851`: @Composable RowScope.() -> Unit =
        {
            AppText("Volver")
        }
}
