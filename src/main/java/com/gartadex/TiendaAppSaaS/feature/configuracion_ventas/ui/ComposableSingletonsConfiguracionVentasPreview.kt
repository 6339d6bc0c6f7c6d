/*
 * Holds two composable preview lambdas for the sales settings form. The first builds a sample form
 * state and renders VentasPreview with large padding. The second draws the first on an AppSurface
 * with the theme background color. Both are mutable JVM fields, so the second runs whatever the
 * first field holds at call time.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

object ComposableSingletonsConfiguracionVentasPreview {
    @JvmField
    var lambda567733241:
        @Composable
        () -> Unit =
        @Composable {
            // Two rounding presets are selected at once. Given as codes to TipoRedondeo.masFino,
            // ENTERO plus MEDIO resolves to MEDIO, the finer 0.5 step.
            val redondeos =
                setOf(
                    TipoRedondeo.ENTERO,
                    TipoRedondeo.MEDIO,
                )
            VentasPreview(
                ConfiguracionVentasFormState(
                    selectedRedondeo = redondeos,
                    selectedTipoVenta = TipoVenta.CON_PREP_Y_ENTREGA,
                    saldoInicialesExpanded = true,
                ),
                modifier = Modifier.padding(Dimens.spaceLarge),
            )
        }

    @JvmField
    var lambda1176692186: @Composable () -> Unit =
        @Composable {
            AppSurface(color = AppTheme.colorScheme.background) {
                lambda567733241.invoke()
            }
        }
}
