package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Cifras tabulares para que los montos queden alineados.
private val TNUM_FISCAL = TextStyle(fontFeatureSettings = "tnum")

/**
 * Label and value each take one line. The value uses tabular figures so amounts line up across
 * cards, and long values end in an ellipsis.
 */
@Composable
private fun MetaDatoFiscal(rotulo: String, valor: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        AppText(
            rotulo,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        AppText(
            valor,
            style = AppTheme.typography.titleSmall.merge(TNUM_FISCAL),
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Tarjeta de ventas: facturado FEL, con número de facturas e IVA ventas
 * como metadatos. Tap abre el detalle.
 */
@Composable
fun VentasCard(
    resumen: FiscalResumenVentas,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // A null onClick is passed through unchanged.
    MetricaCard(
        title = "Facturado en ventas FEL",
        color = AppTheme.colorScheme.primary,
        value = formatCurrencyWithSymbol(resumen.facturado),
        first = "Facturas" to resumen.documentos.toString(),
        second = "IVA ventas" to formatCurrencyWithSymbol(resumen.ivaDebito),
        modifier = modifier,
        onClick = onClick,
    )
}

/**
 * Tarjeta de compras / crédito fiscal. Si está [disponible], tap navega al
 * detalle filtrado a compras con crédito. Si no, muestra "Sin datos" sin navegar.
 */
@Composable
fun ComprasCard(
    compras: FiscalComprasResumen,
    disponible: Boolean,
    onVerCompras: ((FiltroCreditoCompra) -> Unit)?,
    modifier: Modifier = Modifier,
    conAvisoRegimen: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    // Without data, onClick is always null, so the card never navigates even if onVerCompras is
    // set. Dashes stand in for both metadata values.
    if (!disponible) {
        MetricaCard(
            title = "Compras con crédito fiscal",
            color = cs.successGreen,
            value = "Sin datos",
            first = "Facturas" to "-",
            second = "IVA compras" to "-",
            modifier = modifier,
            onClick = null,
            content = { comprasCardNoDataContent(cs, this) },
        )
    } else {
        // remember keyed on cb keeps the same lambda across recompositions until the callback
        // changes. It always opens the detail filtered to CON. A null onVerCompras leaves onClick
        // null.
        val onClick = onVerCompras?.let { cb -> remember(cb) { { cb(FiltroCreditoCompra.CON) } } }
        MetricaCard(
            title = "Compras con crédito fiscal",
            color = cs.successGreen,
            value = formatCurrencyWithSymbol(compras.montoConCredito),
            first = "Facturas" to compras.facturasConCredito.toString(),
            second = "IVA compras" to formatCurrencyWithSymbol(compras.ivaCredito),
            modifier = modifier,
            onClick = onClick,
            content = { comprasCardContent(conAvisoRegimen, compras, onVerCompras, this) },
        )
    }
}
