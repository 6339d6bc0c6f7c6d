package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// The ResumenAhorro composable summarises the savings from issuing one
// document per batch instead of one per sale.
@Composable
private fun ResumenAhorro(
    documentos: Int,
    ventas: Int,
    total: Decimal,
    contexto: String,
) {
    val cs = AppTheme.colorScheme
    // Savings are sales minus documents, floored at zero. For example, 3 batches covering 10 sales
    // give 7, and more documents than sales show 0 rather than a negative count.
    val ahorro = (ventas - documentos).coerceAtLeast(0)
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The hero number is green only when something is actually saved. It uses the singular
        // form for exactly one.
        ResumenHeroFiscal(
            titulo = "Te ahorrás",
            hero = if (ahorro == 1) "1 certificación" else "$ahorro certificaciones",
            stats = listOf(
                "Lotes" to "$documentos",
                "Ventas" to "$ventas",
                "Monto" to total.formatCurrencyWithSymbol(),
            ),
            contexto = contexto,
            heroColor = if (ahorro > 0) cs.successGreen else cs.onSurface,
        )
        // The comparison sentence is shown only when there is at least one sale.
        if (ventas > 0) {
            AppText(
                text = "Emitís $documentos ${if (documentos == 1) "documento" else "documentos"} en vez de $ventas, uno por lote.",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = Dimens.spaceSmall),
            )
        }
    }
}
