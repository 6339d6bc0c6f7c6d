package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import java.util.Locale

// Bloque de costo de una línea de compra: costo fijo en cero, subtotal del
// producto o costo por presentación, seguido de las ayudas de conversión.
@Composable
private fun CampoCosto(
    lf: LineaCompraFormState,
    bloqueado: Boolean,
    update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val factor    = lf.factorValue
    // Splitting into base units applies only when a presentation is chosen and its factor is
    // positive and not 1. A factor of 1 means the presentation already is the base unit. For
    // example, quantity 3 with factor 12 is shown as stored as 36.0 base units.
    val descompone = lf.presentacionId != null && factor > 0.0 && factor != 1.0

    // La unidad nunca se muestra vacía: sin abreviatura se usa "UD".
    val unidad  = lf.unidadBaseAbrev.ifBlank { "UD" }.uppercase()
    val sufijo  = if (lf.nombrePresentacion.isNotBlank()) " /${lf.nombrePresentacion}" else ""

    // Ayuda de referencia que se muestra por debajo del campo.
    val referencia: @Composable () -> Unit = {
        AppText(
            text = if (descompone) {
                "Se guarda como ${lf.cantidadText}$sufijo " +
                "→ ${lf.cantidadValue * factor} $unidad en inventario"
            } else {
                "El costo es por $unidad."
            },
            contentColor = cs.onSurfaceVariant,
            style        = ty.bodySmall,
        )
    }

    // Costo equivalente por unidad base; `siempre` lo muestra aunque no haya descomposición.
    val costoPresentacion: @Composable (Boolean) -> Unit = { siempre ->
        if (descompone || siempre) {
            // Locale.ROOT keeps the dot as decimal separator whatever the device locale is. For
            // example, 1250 cents prints as "12.50".
            val costoBase = String.format(Locale.ROOT, "%.2f", lf.costoUnitarioCents / 100.0)
            AppText(
                text = if (descompone) "Costo$sufijo ÷ $factor = Q $costoBase por $unidad" else "Q $costoBase por $unidad",
                contentColor = cs.onSurfaceVariant,
                style        = ty.bodySmall,
            )
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {

        when {
            // This branch is checked first, so line types without cost never get the subtotal or
            // cost input, even when ingresarPorSubtotal is set. They only show a fixed Q 0.00.
            lf.tipoLinea in TIPOS_SIN_COSTO -> {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText("Costo", contentColor = cs.onSurface, style = ty.labelLarge)
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier          = Modifier
                            .fillMaxWidth()
                            .height(Dimens.controlHeight)
                            .clip(AppTheme.shapes.small)
                            .background(cs.surfaceContainer)
                            .padding(horizontal = Dimens.spaceMedium),
                    ) {
                        AppText("Q 0.00", contentColor = cs.onSurfaceVariant, style = ty.bodySmall)
                    }
                }
            }
            lf.ingresarPorSubtotal -> {
                val subtotalValue = lf.subtotalManualCents
                // Remembering on update keeps the callback stable across recompositions. Any edit
                // removes the "costo" entry from erroresCampo, so the old error clears while the
                // user types.
                val onSubtotalChange = remember(update) { { c: Long? -> update { state -> state.copy(subtotalManualCents = c, erroresCampo = state.erroresCampo - "costo") } } }
                AppMoneyField(
                    valueCents    = subtotalValue,
                    onValueChange = onSubtotalChange,
                    label        = if (lf.tipoLinea == "BONIFICACION_CRUZADA") "Subtotal del producto A *" else "Subtotal del producto *",
                    modifier     = Modifier.fillMaxWidth(),
                    enabled      = !bloqueado,
                    isError      = lf.costoUnitarioError != null,
                    supportText  = lf.costoUnitarioError,
                    clearBehavior = ClearBehavior.SET_NULL,
                    textAlign    = TextAlign.End,
                )
                // In subtotal mode the per-base-unit cost is always shown, even without a
                // presentation split.
                costoPresentacion(true)
                referencia()
            }
            else -> {
                val costoPresentacionText = lf.costoPresentacion
                // Cross-bonus lines name product A in the label.
                val costoLabel = if (lf.tipoLinea == "BONIFICACION_CRUZADA") "Costo A x present. *" else "Costo x presentación *"
                val onCostoPresentacionChange = remember(update) { { v: String -> update { state -> state.copy(costoPresentacion = v, erroresCampo = state.erroresCampo - "costo") } } }
                AppTextField(
                    value      = costoPresentacionText,
                    onValueChange = onCostoPresentacionChange,
                    label        = costoLabel,
                    errorMessage = lf.costoUnitarioError,
                    isError      = lf.costoUnitarioError != null,
                    enabled      = !bloqueado,
                    textAlign    = TextAlign.End,
                    modifier     = Modifier.fillMaxWidth(),
                )
                // When entering cost per presentation, the per-base-unit cost appears only if the
                // presentation actually splits.
                costoPresentacion(false)
                referencia()
            }
        }
    }
}
