package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton

// Members used here, declared in other parts of this file:
//   private fun EstadoLoteLinea(estado: EstadoLote)
//   private fun EnProcesoCardTile(cs: ColorScheme)

/** En proceso: emisiones intentadas que no terminaron. */
@Composable
private fun ColumnScope.EnProcesoCardContent(
    lotes: List<LoteEmitido>,
    cs: ColorScheme,
    ty: Typography,
    estadosLote: Map<String, EstadoLote>,
    onReintentar: (LoteConsolidacion) -> Unit,
    certificando: Boolean,
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TileFiscal(cs.warningAccent.copy(alpha = 0.16f)) {
                EnProcesoCardTile(cs = cs)
            }
            // weight(1f) gives the text all the width the tile leaves, so long text wraps instead
            // of pushing the tile out.
            Column(modifier = Modifier.weight(1f)) {
                // The count comes from lotes.size. An empty list still draws this header with
                // "(0)" and no rows.
                AppText(
                    "En proceso (${lotes.size})",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.titleSmall,
                )
                AppText(
                    "El documento quedó a medias. Reintentá para terminarlo, no se emite otro.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
        }
        // Un lote pendiente = un documento a medio armar que hay que terminar: no muestra número.
        lotes.forEach { emitido ->
            // El estado del lote, el mismo que muestra el chip.
            val estado = estadosLote[emitido.lote.clave]
            // Each row gets a divider above it, the first included, so the header is separated
            // from the list and nothing follows the last row.
            AppDivider()
            Row(
                modifier = Modifier.fillMaxWidth().padding(
                    start = Dimens.spaceLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                        AppText(
                            "${emitido.lote.ventaIds.size} ventas",
                            color = cs.onSurface,
                            fontWeight = FontWeight.Medium,
                            style = ty.bodyMedium,
                        )
                        // TNUM_FISCAL is merged over bodyMedium, so any field it sets overrides
                        // the base style for the amount.
                        AppText(
                            formatCurrencyWithSymbol(emitido.total),
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = ty.bodyMedium.merge(TNUM_FISCAL),
                        )
                    }
                    // A lote whose key is missing from estadosLote shows no state line, only its
                    // count and total.
                    if (estado != null) {
                        EstadoLoteLinea(estado = estado)
                    }
                }
                // Mientras se certifica otro lote, el reintento queda deshabilitado.
                if (estado?.enCurso != true && estado !is EstadoLote.Certificado) {
                    // The button is hidden while this lote's own state is in progress or
                    // certified. With no entry in estadosLote it still shows. Since certificando
                    // applies to every row, only one retry can run at a time.
                    AppTonalButton(
                        onClick = { onReintentar(emitido.lote) },
                        enabled = !certificando,
                    ) {
                        AppText("Reintentar")
                    }
                }
            }
        }
    }
}

/**
 * The null content description leaves this icon unannounced by accessibility services.
 */
@Composable
private fun CertificadosCardIcon(cs: ColorScheme) {
    AppIcon(
        AppIcons.verified,
        null,
        tint = cs.successGreen,
    )
}
