package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.model.MetodoPagoGasto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// --- Item de pago ----

@Composable
private fun PagoItem(
    index: Int,
    pago: PagoFormItem,
    bloqueado: Boolean,
    puedeQuitar: Boolean,
    onUpdate: (PagoFormItem) -> Unit,
    onQuitar: () -> Unit,
    onSeleccionarFuente: () -> Unit,
) {
    // Every input below is disabled while bloqueado, so no update callback fires during that
    // state.
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // index is zero-based, so index 0 is labelled "Pago 1".
            AppText(
                text = "Pago ${index + 1}",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.titleSmall,
            )
            // Ícono con tooltip para quitar el pago.
            if (puedeQuitar) {
                AppTooltip("Eliminar pago") {
                    // The button is shown only when puedeQuitar is true; while bloqueado it stays
                    // visible but disabled.
                    IconButton(onClick = onQuitar, enabled = !bloqueado) {
                        Icon(AppIcons.Delete, "Eliminar pago", tint = cs.error)
                    }
                }
            }
        }
        // The source is not typed here. The click goes to onSeleccionarFuente, and this field only
        // shows the chosen name and fuenteError.
        CampoSelector(
            valor = pago.fuenteDineroNombre,
            etiqueta = "Fuente de dinero *",
            icono = AppIcons.AccountBalanceWallet,
            error = pago.fuenteError,
            habilitado = !bloqueado,
            onClick = onSeleccionarFuente,
            descripcionAcceso = "Seleccionar fuente",
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Each option sends a copy that changes only metodoPago, and it is flagged by whether
            // it equals the current method.
            CampoDesplegable(
                etiqueta = "Método de pago",
                valor = pago.metodoPago.label,
                icono = AppIcons.CreditCard,
                habilitado = !bloqueado,
                opciones = MetodoPagoGasto.entries.map { m ->
                    AppMenuOption(m.label, { onUpdate(pago.copy(metodoPago = m)) }, m == pago.metodoPago)
                },
                modifier = Modifier.weight(1f),
            )
            // Negative amounts also reach the field as null, so it stays empty for anything not
            // above zero. Typing an amount clears montoError; every other error on the item is
            // kept.
            AppMoneyField(
                // Un monto de cero se muestra como campo vacío.
                cents = pago.montoCents.takeIf { it > 0L },
                onCentsChange = { c -> onUpdate(pago.copy(montoCents = c, montoError = null)) },
                label = "Monto *",
                enabled = !bloqueado,
                isError = pago.montoError != null,
                supportingText = pago.montoError,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f),
            )
        }
        AppTextField(
            value = pago.referenciaPago,
            onValueChange = { v -> onUpdate(pago.copy(referenciaPago = v)) },
            label = "Referencia (opcional)",
            enabled = !bloqueado,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = {
                Icon(AppIcons.Search, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
            },
        )
    }
}
