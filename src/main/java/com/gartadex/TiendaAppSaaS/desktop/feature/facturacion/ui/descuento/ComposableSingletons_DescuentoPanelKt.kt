/*
 * Holds fixed composable lambdas for the discount panel: a one-line "Cancelar" label for a row,
 * plus two DescuentoPanel samples. Both samples use the same presentation, title and size.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletons_DescuentoPanelKt {
    // Static lambdas and values hoisted out of Composables by the Compose compiler.
    internal val `lambda$258085760`: @Composable RowScope.() -> Unit =
        @Composable { AppText("Cancelar", maxLines = 1) }

    /**
     * This sample passes 0.0 as the third number and requiereAutorizacion false.
     */
    internal val `lambda$1665781971`: @Composable () -> Unit =
        @Composable { DescuentoPanel(
            presentacionPreview,
            9.5,
            0.0,
            { },
            { },
            habilitado = true,
            requiereAutorizacion = false,
            mostrarAcciones = true,
            lineaTitulo = "Agua pura 600 ml",
            modifier = Modifier.size(432.dp, 600.dp)
        ) }

    /**
     * This sample has the same presentacionPreview, 9.5, title and 432 by 600 dp size as the one
     * above, and changes only the third number to 12.5 and requiereAutorizacion to true. Comparing
     * the two shows the effect of those inputs alone.
     */
    internal val `lambda$-1229745747`: @Composable () -> Unit =
        @Composable { DescuentoPanel(
            presentacionPreview,
            9.5,
            12.5,
            { },
            { },
            habilitado = true,
            requiereAutorizacion = true,
            mostrarAcciones = true,
            lineaTitulo = "Agua pura 600 ml",
            modifier = Modifier.size(432.dp, 600.dp)
        ) }

}
