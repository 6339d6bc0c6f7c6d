package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Summary card that totals a purchase's lines against the document total and shows
// the difference, in draft or confirmed form.
@Composable
private fun DesgloseTotalCard(
    totalADesglosar: Long,
    totalLineas: Long,
    diferencia: Long,
    cuadra: Boolean,
    esBorrador: Boolean,
    descuento: Long,
    revision: RevisionCuadre,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Both branches below render this same content; only the border color differs, so rows added
    // here appear in draft and confirmed cards alike.
    val contenido: @Composable ColumnScope.() -> Unit = {
        if (esBorrador) {
            val nivel = nivelDiferencia(diferencia)
            val estadoColor = nivel.color()
            FilaRotuloValor(
                rotulo = "Total del documento",
                valor = qCentavos(totalADesglosar),
            )
            FilaRotuloValor(
                rotulo = "Suma de ítems",
                valor = qCentavos(totalLineas),
            )
            AppDivider()
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = if (diferencia == 0L) "Cuadra" else "Diferencia",
                    color = estadoColor,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                // In draft mode the check icon depends on diferencia being exactly zero, not on
                // the cuadra flag, so the label and icon always agree with the shown number.
                if (diferencia == 0L) {
                    AppIcon(
                        icon = AppIcons.checkCircle,
                        contentDescription = "Cuadra",
                        modifier = Modifier.size(18.dp),
                        tint = estadoColor,
                    )
                } else {
                    // Draft differences are shown with an explicit sign, while the confirmed
                    // branch shows the plain amount.
                    AppText(
                        text = qConSigno(diferencia),
                        color = estadoColor,
                        fontWeight = FontWeight.Bold,
                        style = ty.titleSmall,
                    )
                }
            }
            // The difference notice only appears while the purchase is a draft.
            AvisoDiferencia(diferencia = diferencia, revision = revision)
        } else {
            val color = if (cuadra) cs.getSuccessGreen() else cs.error
            val estado = if (cuadra) "Cuadra" else "Diferencia"
            // Total factura = bruto del documento. Si hay descuento, se muestra el
            // arrastre (factura − descuento = neto a pagar) y luego las líneas.
            FilaKV(label = "Total factura", value = qCentavos(totalADesglosar))
            // Discount rows appear only for a positive descuento; zero or negative values show
            // just the invoice total and lines.
            if (descuento > 0L) {
                FilaKV(
                    label = "Descuento",
                    value = "- " + qCentavos(descuento),
                    valueColor = cs.error,
                )
                // The net is derived, not passed in: total 10000 with descuento 1500 shows 8500,
                // in the same units qCentavos formats.
                FilaKV(label = "Neto a pagar", value = qCentavos(totalADesglosar - descuento))
            }
            FilaKV(label = "Líneas", value = qCentavos(totalLineas))
            AppDivider()
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = estado,
                    color = color,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                if (cuadra) {
                    AppIcon(
                        icon = AppIcons.checkCircle,
                        contentDescription = estado,
                        modifier = Modifier.size(18.dp),
                        tint = color,
                    )
                } else {
                    AppText(
                        text = qCentavos(diferencia),
                        color = color,
                        fontWeight = FontWeight.Bold,
                        style = ty.titleSmall,
                    )
                }
            }
        }
    }
    if (esBorrador) {
        // The border color is derived from the same diferencia as the text inside, so the outline
        // and status color stay in step.
        val nivel = nivelDiferencia(diferencia)
        val color = nivel.color()
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surface)
                .border(Dimens.borderWidth, color.copy(alpha = 0.4f), AppTheme.shapes.large)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = contenido,
        )
    } else {
        // This must follow the same cuadra rule as the confirmed content, or the border and the
        // status text would disagree.
        val color = if (cuadra) cs.getSuccessGreen() else cs.error
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surface)
                .border(Dimens.borderWidth, color.copy(alpha = 0.4f), AppTheme.shapes.large)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = contenido,
        )
    }
}
