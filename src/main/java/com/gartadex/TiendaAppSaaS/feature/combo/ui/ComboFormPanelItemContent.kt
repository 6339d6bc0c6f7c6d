/*
 * Returns a lambda that a lazy list calls with an index to draw one row of the combo form's
 * component list, reading the component from items at that index. Each row shows a thumbnail, the
 * name, a presentation label, unit and line prices, a quantity stepper and a remove button, and
 * ends with a divider. Quantity changes and removal are handed to viewModel, while
 * form.isSubmitting disables the stepper during a save. The index must fall within items, so the
 * list must be sized from the same items.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Row content for one component of the combo form: thumbnail, labels, quantity stepper and remove action.
@Suppress("FunctionName")
fun ComboFormPanelItemContent(
    items: List<ComboComponenteForm>,
    form: ComboFormState,
    viewModel: CombosViewModel,
    cs: ColorScheme,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val comp = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ComboMiniatura(comp.urlThumbnail, comp.nombre, 48.dp)

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = comp.nombre,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.bodyMedium,
            )
            // A null presentation falls back to "Unidad base", and a blank unit abbreviation is
            // dropped, so "Caja" with "kg" reads "Caja kg" while null with "" reads just "Unidad
            // base".
            val presentacionLabel = comp.nombrePresentacion ?: "Unidad base"
            val unidadLabel = comp.unidadAbreviatura?.takeIf { it.isNotBlank() }
            val presentacionText = listOfNotNull(presentacionLabel, unidadLabel).joinToString(" ")
            AppText(
                text = presentacionText,
                color = cs.primary,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
            // The line total is unit price times quantity, so 2.50 at quantity 3 shows 2.50 c/u
            // and 7.50, both passed through moneda.
            val detalleSub = "${moneda(comp.precioUnitario)} c/u   ${moneda(comp.precioUnitario * comp.cantidad)}"
            AppText(
                text = detalleSub,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall.merge(TNUM),
            )
        }

        val cantidadLabel = formatoCantidad(comp.cantidad)
        // The enabled flag is the negation of isSubmitting, which blocks quantity edits while the
        // form is being submitted.
        Stepper(
            cantidadLabel,
            !form.isSubmitting,
            remember(viewModel, comp) {
                // Keyed on viewModel and comp, a new action is built only when either one changes.
                DecrementarCantidadAction(viewModel, comp)
            },
            remember(viewModel, comp) {
                IncrementarCantidadAction(viewModel, comp)
            },
        )

        AppTooltip("Quitar") {
            QuitarComponenteButton(
                viewModel = viewModel,
                comp = comp,
                form = form,
                colors = cs,
            )
        }
    }
    AppDivider()
}
