/*
 * Holds fixed composable lambdas for the price authorization panel. One shows
 * SolicitudRemotaProximamente. Another draws AutorizacionPrecioPanel with sample values in an
 * Error state. A third wraps that panel in AppSurface.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

object ComposableSingletons_AutorizacionPrecioPanelKt {
    // Static lambdas and values hoisted out of Composables by the Compose compiler.
    internal val `lambda$382336051`: @Composable () -> Unit = { SolicitudRemotaProximamente() }

    /**
     * Passes a price of 58.0, the label "Paquete x 6", an Error state with its message, two no-op
     * callbacks, a 432 by 560 dp size and a validator that returns null.
     */
    internal val `lambda$595860106`: @Composable () -> Unit =
        @Composable { AutorizacionPrecioPanel(
            58.0,
            "Paquete x 6",
            EstadoAutorizacionPrecio.Error("El código no es válido o ya venció."),
            { _, _ -> },
            { },
            Modifier.size(432.dp, 560.dp),
            { null }
        ) }

    /**
     * Reaches the panel lambda through the object name, so it must stay defined here.
     */
    internal val `lambda$1879716459`: @Composable () -> Unit =
        @Composable { AppSurface { ComposableSingletons_AutorizacionPrecioPanelKt.`lambda$595860106`() } }

}
