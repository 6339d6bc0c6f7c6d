package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Contenido de la tarjeta de un documento fiscal: tile de tipo, datos del receptor, chips y detalle de anulación.
@Composable
private fun ColumnScope.documentoFiscalRowCard(
    documento: FiscalDocumento,
    colorScheme: ColorScheme,
    fondoTipo: Color,
    typography: Typography,
    textoTipo: Color,
    mostrarAnulacion: Boolean,
    hora: String?
) {
    val montoColor = if (documento.anulado) colorScheme.onSurfaceVariant else colorScheme.onSurface
    Row(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        // Tile con el tipo
        TileFiscal(if (documento.anulado) colorScheme.surfaceVariant else fondoTipo) {
            documentoFiscalRowTexto(
                documento = documento,
                typography = typography,
                colorScheme = colorScheme,
                textoTipo = textoTipo,
            )

        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Fila 1: receptor + monto
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // A null receptor name falls back to "Sin nombre". The weight lets the name take
                // the leftover width and ellipsize on one line, so the amount beside it is never
                // cut.
                AppText(
                    text = documento.receptorNombre ?: "Sin nombre",
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    style = typography.bodyMedium
                )
                AppText(
                    text = formatCurrencyWithSymbol(documento.montoTotal),
                    color = montoColor,
                    fontWeight = FontWeight.SemiBold,
                    style = if (documento.anulado) {
                        // Both branches merge TNUM_FISCAL. Only the line-through differs, so keep
                        // the two styles in step when changing either.
                        typography.bodyMedium.merge(TNUM_FISCAL)
                            .copy(textDecoration = TextDecoration.LineThrough)
                    } else {
                        typography.bodyMedium.merge(TNUM_FISCAL)
                    }
                )
            }

            // Fila 2: número documento + NIT
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The weight makes the document number shrink and ellipsize first, leaving the NIT
                // label at full width.
                AppText(
                    text = numeroDocumento(documento),
                    color = colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    style = typography.bodySmall
                )
                // The NIT is hidden when receptorId is null or equals "CF" in any letter case. For
                // example, "cf" or "Cf" also hide it.
                val nit = documento.receptorId?.takeIf { !it.equals("CF", ignoreCase = true) }
                if (nit != null) {
                    AppText(
                        text = "NIT $nit",
                        color = colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = typography.bodySmall
                    )
                }
            }

            // Fila 3: hora + chips (Completa/Parcial, Anulada, Sin venta)
            Row(
                modifier = Modifier.padding(top = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                if (hora != null) {
                    AppText(
                        text = hora,
                        color = colorScheme.onSurfaceVariant,
                        style = typography.labelSmall
                    )
                }
                // The spacer pushes the chips to the right edge even when there is no time to
                // show.
                Spacer(Modifier.weight(1f))
                // "Sin venta" depends only on a null ventaId, so it can appear alongside any other
                // chip.
                if (documento.ventaId == null) {
                    DocBadge("Sin venta", colorScheme.surfaceVariant, colorScheme.onSurfaceVariant)
                }
                // The chip rules are: a partial document always shows "Parcial", even if annulled.
                // "Completa" appears only when the document is neither partial nor annulled. An
                // annulled full document therefore shows only "Anulada".
                if (documento.facturaParcial) {
                    DocBadge("Parcial", colorScheme.tertiaryContainer, colorScheme.onTertiaryContainer)
                } else if (!documento.anulado) {
                    DocBadge("Completa", colorScheme.secondaryContainer, colorScheme.onSecondaryContainer)
                }
                if (documento.anulado) {
                    DocBadge("Anulada", colorScheme.errorContainer, colorScheme.onErrorContainer)
                }
            }

            // Detalle de anulación (motivo + quién la registró)
            if (mostrarAnulacion && documento.anulado) {
                val motivo = documento.motivoAnulacion
                val registro = documento.anuladoPorNombre
                // The panel is drawn only if at least one field exists, so an annulment with
                // neither a reason nor a registrant never leaves an empty tinted box.
                if (motivo != null || registro != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                            .clip(AppTheme.shapes.large)
                            .background(colorScheme.surfaceVariant.copy(alpha = 0.35f))
                            .padding(horizontal = 10.dp, vertical = Dimens.spaceMedium),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        if (motivo != null)
                            RotuloValor("Motivo", motivo)
                        if (registro != null)
                            RotuloValor("Anulada por", registro)
                    }
                }
            }
        }
    }
}
