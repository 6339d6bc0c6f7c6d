package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/*
 * Draws one return line: product texts, quantities and amounts,
 * the quantity stepper, the stock-return and consumption-reason chips.
 */
@Composable
private fun LineaDevolucionCard(
    linea: DevolucionLineaUi,
    enabled: Boolean,
    onCantidad: (Decimal) -> Unit,
    onReingresa: (Boolean) -> Unit,
    onMotivoConsumo: (MotivoConsumoLote) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
            .padding(Dimens.spaceLarge),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Weight 1 lets the texts take the leftover width, so the sold subtotal keeps its own
            // width on the right.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = Dimens.spaceMedium),
            ) {
                val nombreParcial = buildAnnotatedString {
                    // The internal code is prefixed in brackets only when it is not blank; the
                    // trailing space separates it from the product name.
                    if (!linea.codigoInterno.isNullOrBlank()) {
                        withStyle(SpanStyle(color = cs.primary.copy(alpha = 0.8f), fontWeight = FontWeight.SemiBold)) { append("[${linea.codigoInterno}] ") }
                    }
                    withStyle(SpanStyle(color = cs.onSurface, fontWeight = FontWeight.SemiBold)) { append(linea.nombreProducto) }
                }
                AppText(nombreParcial, maxLines = 2, overflow = TextOverflow.Ellipsis, style = ty.bodyMedium)
                if (!linea.presentacionNombre.isNullOrBlank()) {
                    AppText(text = linea.presentacionNombre, color = cs.onSurfaceVariant, style = ty.labelSmall)
                }
                // Presentation-based lines show no unit; otherwise the abbreviation gets a leading
                // space, so 2 with "kg" reads "2 kg × price". A null abbreviation gives no suffix.
                val unidadTexto = if (linea.esPorPresentacion) "" else linea.unidadMedidaAbreviatura?.let { " $it" } ?: ""
                AppText(
                    text = "${cantidadTexto(linea.vendido)}$unidadTexto × ${formatCurrencyWithSymbol(linea.precioUnitario)}",
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
                // Hidden when nothing was returned before; only a positive amount is listed.
                if (linea.yaDevuelto.signum() > 0) {
                    AppText(text = "Ya devuelto ${cantidadTexto(linea.yaDevuelto)}", color = cs.error, style = ty.labelSmall)
                }
            }
            AppText(formatCurrencyWithSymbol(linea.subtotalVendido), color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.bodySmall.merge(TNUM))
        }
        // A zero quantity shows only a "Devolver 1" button; the stepper, the refund amount and the
        // chips appear once the line has a nonzero quantity.
        if (linea.cantidad.signum() == 0) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End,
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppTonalButton(onClick = { onCantidad(Decimal("1")) }, enabled = enabled) { AppText("Devolver 1") }
            }
        } else {
            // Unlike the sold-quantity label, the stepper gets the bare abbreviation with no
            // leading space, and an empty string for presentation-based lines or a missing
            // abbreviation.
            val unidadStepper = if (linea.esPorPresentacion) "" else (linea.unidadMedidaAbreviatura ?: "")
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText("Devolver", color = cs.onSurfaceVariant, style = ty.bodySmall)
                StepperCantidad(linea.cantidad, linea.neto, enabled, unidadStepper, onCantidad)
                // Offered only while the chosen quantity is below neto and the card is enabled;
                // one tap jumps the quantity straight to neto instead of stepping up to it.
                if (linea.cantidad.minus(linea.neto).signum() < 0 && enabled) {
                    AppTextButton(onClick = { onCantidad(linea.neto) }) {
                        ReingresaBotonContenido(linea, ty, this)
                    }
                }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppText("Se devuelve", color = cs.primary, style = ty.labelLarge, modifier = Modifier.weight(1f))
                AppText(formatCurrencyWithSymbol(linea.subtotalDevolver), color = cs.primary, fontWeight = FontWeight.Bold, style = ty.titleSmall.merge(TNUM))
            }
            // Reingresar al stock; si no, elegir el motivo de consumo.
            ChipsFlow { ChipsReingresa(linea, onReingresa, enabled, this) }
            // Consumption-reason chips are shown only when the line is not returned to stock.
            if (!linea.reingresaStock) {
                ChipsFlow { ChipsMotivoConsumo(linea, onMotivoConsumo, enabled, this) }
            }
        }
    }
}
