package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

@Composable
private fun PanelAnaliticoSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Each of the three blocks takes an equal share of the row's width.
            repeat(3) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    ShimmerBlock(alto = 90.dp)
                }
            }
        }
        ShimmerBlock(alto = 300.dp)
        ShimmerBlock(alto = 150.dp)
    }
}

/**
 * Texto de variación entre dos valores ("+12.3%"). null si no aplica (sin base previa o resultado no finito).
 */
fun variacionPanel(actual: Decimal, previo: Decimal): String? {
    // A zero or negative base returns null, so the ratio never divides by zero or flips sign
    // against a negative base.
    if (previo.signum() <= 0) return null
    val (a, p) = escalaGrafica(listOf(actual, previo))
    // With actual 112.3 and previo 100, (1.123 − 1) × 100 gives 12.3, shown as "+12.3%".
    val pct = (a.toFloat() / p.toDouble() - 1) * 100
    if (!pct.isFinite()) return null
    // Only a rise gets "+", and a drop keeps the minus from the number itself.
    val signo = if (pct > 0) "+" else ""
    return "$signo${Decimal(pct.toString()).toFixed(1)}%"
}
