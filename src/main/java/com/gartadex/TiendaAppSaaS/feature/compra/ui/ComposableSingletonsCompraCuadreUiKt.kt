/*
 * Holds ready-made composable lambdas as shared values built from fixed sample data: a label text,
 * a column that wraps an item line in MarcaPista with a cost-change hint, that item text alone,
 * and a column that computes cuadre hints and renders DiferenciaDocumentoFila for two printed
 * totals. Each is a var of a composable function type, read and invoked by callers.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$CompraCuadreUiKt` {
    internal var `lambda$1655969432`: @Composable RowScope.() -> Unit = @Composable { AppText(text = "Ya revisé contra la factura") }

    internal var `lambda$1134732987`: @Composable () -> Unit = @Composable {
        Column(modifier = Modifier.background(color = AppTheme.colorScheme.surface).padding(all = Dimens.spaceLarge)) {
            // The 2_240L passed to CambiarCosto pairs with the Q 22.40 named in the hint text, so
            // the amounts read as cents.
            MarcaPista(PistaLinea.CambiarCosto(2_240L, "Un dígito distinto en el costo. Con Q 22.40 cuadra exacto."), false, {  }) {
                AppText(text = "Agua Pura 600 ml, 12 × Q 24.20", modifier = Modifier.padding(all = Dimens.spaceMedium))
            }
        }
    }

    internal var `lambda$_929754454`: @Composable () -> Unit = @Composable {
        AppText(text = "Agua Pura 600 ml, 12 × Q 24.20", modifier = Modifier.padding(all = Dimens.spaceMedium))
    }

    internal var `lambda$_843720625`: @Composable () -> Unit = @Composable {
        // In both lines the fifth value equals the third times the fourth divided by 1000, e.g.
        // 120000 × 2240 / 1000 = 268800.
        val lineasCompra = listOf<LineaCuadre>(LineaCuadre(1L, 10L, 120000L, 2240L, 268800L), LineaCuadre(2L, 11L, 40000L, 1450L, 58000L))
        val totalImpresoCent = 4500L
        Column(modifier = Modifier.background(color = AppTheme.colorScheme.surface).padding(all = Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge)) {
            // Hints are computed per printed total, so the same lines yield separate results for
            // 20 and for 4500.
            val pistasCuadreCent = calcularPistasCuadre(20L, lineasCompra)
            DiferenciaDocumentoFila(totalImpresoCent = 20L, cuadre = RevisionCuadre(20L, true, pistasCuadreCent, {  }, { _, _ ->  }, {  }))
            val pistasCuadreCent2 = calcularPistasCuadre(totalImpresoCent, lineasCompra)
            // Unlike the row above, this one passes false and null for the last callback.
            DiferenciaDocumentoFila(totalImpresoCent = totalImpresoCent, cuadre = RevisionCuadre(totalImpresoCent, false, pistasCuadreCent2, {  }, null))
        }
    }
}
