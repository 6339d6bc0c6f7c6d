package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Extra content of the purchases card when the server has no invoiced purchases yet.
@Composable
private fun ColumnScope.ComprasSinFacturaContent(cs: ColorScheme) {
    AppText(
            "El servidor todavía no reporta las compras con factura.",
        modifier = Modifier.padding(top = Dimens.spaceSmall),
        style = AppTheme.typography.bodySmall,
        color = cs.onSurfaceVariant,
    )
}

// Extra content of the purchases card: the no-credit notice, shown only with the regime warning.
@Composable
private fun ColumnScope.ComprasAvisoContent(
    conAvisoRegimen: Boolean,
    compras: FiscalComprasResumen,
    onVerCompras: ((FiltroCreditoCompra) -> Unit)?,
) {
    // Without the regime warning this adds nothing to the card, not even the top spacing.
    if (conAvisoRegimen) {
        Box(modifier = Modifier.padding(top = Dimens.spaceMedium), contentAlignment = Alignment.TopStart) {
            // Remembering the wrapper keyed on the callback gives AvisoSinCredito the same lambda
            // across recompositions; a new one is built only when onVerCompras changes. A null
            // onVerCompras passes a null callback.
            AvisoSinCredito(
                compras = compras,
                onVerSinCredito = onVerCompras?.let { ver -> remember(ver) { { ver(FiltroCreditoCompra.SIN) } } },
            )
        }
    }
}
