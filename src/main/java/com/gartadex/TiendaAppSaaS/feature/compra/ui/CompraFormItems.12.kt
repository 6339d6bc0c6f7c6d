package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import java.util.Locale

/**
 * Card for one purchase line. It shows the product, the quantity and cost, the line total and,
 * when they apply, the net unit cost, discount, tax, bonus units and note. While bloqueado is
 * true, the delete button is disabled.
 */
@Composable
private fun LineaFormCard(
    index: Int, linea: LineaCompraItemForm, bloqueado: Boolean,
    etiquetaAjuste: String? = null, onEliminar: () -> Unit,
) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    // Free line types show a unit cost of 0 and skip the net-cost and discount rows.
    val esGratis = linea.tipoLinea in TIPOS_SIN_COSTO
    val cant = numeroOrNull(linea.cantidad) ?: 0.0
    val costo = numeroOrNull(linea.costoPresentacion) ?: 0.0
    // The factor is parsed from its text form and falls back to 1.0 when it cannot be parsed.
    val factor = linea.factorConversion.toString().toDoubleOrNull() ?: 1.0
    // Cents are converted to currency units, and a null amount counts as 0. For example, 150 cents
    // becomes 1.50.
    val desc = (linea.descuentoComercialCents ?: 0L) / 100.0
    val imp = (linea.impuestoCents ?: 0L) / 100.0
    // For example, 3 × 2.50 − 1.50 + 0.50 = 6.50. The total is not clamped, so a large discount
    // can make it negative.
    val total = (cant * costo) - desc + imp
    // Locale.ROOT keeps the uppercasing independent of the device language. A blank abbreviation
    // is shown as "UD".
    val unidadBase = linea.unidadBaseAbrev.ifBlank { "UD" }.uppercase(Locale.ROOT)
    Column(Modifier.fillMaxWidth().clip(AppTheme.shapes.medium).background(cs.surface).padding(horizontal = Dimens.spaceMedium, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(index.toString(), Modifier.clip(AppTheme.shapes.small).background(cs.primaryContainer).padding(horizontal = 6.dp, vertical = 2.dp), cs.onPrimaryContainer, FontWeight.Bold, style = ty.labelSmall)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                AppText(linea.nombreProducto, color = cs.onSurface, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 2, style = ty.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { TipoLineaPill(linea.tipoLinea); if (etiquetaAjuste != null) Etiqueta(etiquetaAjuste, cs.warningContainer, cs.warningAccent) }
            }
            AppTooltip("Eliminar") { AppIconButton(onClick = onEliminar, enabled = !bloqueado) { AppIcon(AppIcons.delete, null, Modifier.size(20.dp), if (bloqueado) cs.onSurfaceVariant else cs.error) } }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            AppImagenRemota(linea.urlImagenThumb, linea.nombreProducto, Modifier.size(40.dp).clip(AppTheme.shapes.large).background(cs.surfaceVariant), VarianteImagen.THUMB) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppIcon(AppIcons.products, null, Modifier.size(22.dp), cs.onSurfaceVariant) } }
            Column(Modifier.weight(1f)) {
                AppText(linea.nombrePresentacion.ifBlank { "—" }, color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.bodySmall)
                if (factor != 1.0) AppText("× ${textoCorto(linea.factorConversion)} = ${(cant * factor).textoCantidad()} $unidadBase", color = cs.onSurfaceVariant.copy(alpha = 0.7f), style = ty.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                AppText("${linea.cantidad} × ${qCosto(if (esGratis) 0.0 else costo)}", color = cs.onSurfaceVariant, style = ty.bodySmall)
                AppText(total.qMoneda(), color = if (esGratis) cs.onSurfaceVariant else cs.onSurface, fontWeight = FontWeight.Bold, style = ty.bodySmall.merge(TNUM))
            }
        }
        // This guard keeps cant × factor above zero, so the division below never divides by zero.
        if (!esGratis && cant > 0 && factor > 0) {
            // Bonus units count only for BONIFICACION_MISMO_PRODUCTO; other line types add nothing
            // to the unit count.
            val factorBonifInfo = if (linea.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") linea.factorConversionBonif.toString().toDoubleOrNull() ?: 1.0 else 0.0
            val totalUnidadesInfo = (cant * factor) + ((numeroOrNull(linea.cantidadBonificada) ?: 0.0) * factorBonifInfo)
            // Costo neto repartido entre las unidades compradas y las bonificadas, llevado a la presentación.
            val finalPres = (((cant * costo) - desc).coerceAtLeast(0.0) / totalUnidadesInfo) * factor
            // The 1e-6 tolerance ignores floating-point noise. The row is still shown whenever
            // factor ≠ 1, so the cost per base unit appears.
            if (kotlin.math.abs(finalPres - costo) >= 1e-6 || factor != 1.0) {
                CostoFinalLinea(compraPres = costo, finalPres = finalPres, factor = factor, presentacion = linea.nombrePresentacion, unidad = unidadBase)
            }
        }
        if (!esGratis) lineaDescuentoTexto(linea)?.let { AppText(it, color = cs.onSurfaceVariant, style = ty.labelSmall) }
        if (imp > 0) AppText("Impuesto +${imp.qMoneda()}", color = cs.onSurfaceVariant, style = ty.labelSmall)
        if (linea.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") {
            (numeroOrNull(linea.cantidadBonificada) ?: 0.0).takeIf { it > 0 }?.let { cantBonif ->
                val factorBonif = linea.factorConversionBonif.toString().toDoubleOrNull() ?: 1.0
                // When no bonus presentation name is set, the purchase presentation name is used.
                val presBonif = linea.nombrePresentacionBonif.ifBlank { linea.nombrePresentacion }.uppercase(Locale.ROOT)
                Row(Modifier.fillMaxWidth().padding(start = 20.dp).clip(AppTheme.shapes.medium).background(cs.tertiaryContainer.copy(alpha = 0.45f)).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    AppIcon(AppIcons.sell, null, Modifier.size(13.dp), cs.onTertiaryContainer); Spacer(Modifier.width(4.dp))
                    AppText("Bonificado", Modifier.weight(1f), cs.onTertiaryContainer, style = ty.bodySmall)
                    AppText(if (factorBonif != 1.0) "${cantBonif.textoCantidad()} $presBonif = ${(cantBonif * factorBonif).textoCantidad()} $unidadBase" else "${cantBonif.textoCantidad()} $presBonif", color = cs.onTertiaryContainer, fontWeight = FontWeight.SemiBold, style = ty.labelSmall)
                }
            }
        }
        if (linea.motivoLinea.isNotBlank()) Row(Modifier.padding(start = 28.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) { AppIcon(AppIcons.notes, null, Modifier.size(12.dp), cs.onSurfaceVariant); AppText(linea.motivoLinea, color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.labelSmall) }
    }
}
