/*
 * Small composites for lists, forms and sections, built from the design-system primitives. They
 * keep no state of their own: callers pass the current values and get changes back through
 * callbacks. Spacing, type and color come from AppTheme and Dimens.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/** Indicador de carga circular. */
@Composable
fun AppLoader(modifier: Modifier = Modifier) = AppCircularProgressIndicator(modifier = modifier)

/** Fila con casilla, etiqueta y una descripción opcional; toda la fila alterna la casilla. */
@Composable
fun AppCheckboxRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    enabled: Boolean = true,
) {
    // The whole row is clickable and reports the negated value, so a tap on the label with checked
    // = false calls onCheckedChange(true); with enabled = false the row ignores taps. Padding
    // comes after clickable, so the padded area counts as part of the touch target.
    Row(
        modifier.fillMaxWidth().clickable(enabled = enabled) { onCheckedChange(!checked) }.padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The checkbox gets the same callback, so a tap on the box itself reports its new value
        // directly instead of going through the row's click.
        AppCheckbox(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
        // Weight 1f gives the text column the width left after the checkbox, so a long label or
        // description wraps instead of widening the row.
        Column(Modifier.weight(1f)) {
            AppText(label, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface)
            description?.let { AppText(it, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

/** Campo de texto con contorno; la acción del teclado llama a [onImeAction]. */
@Composable
fun AppOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    imeAction: ImeAction = ImeAction.Default,
    onImeAction: () -> Unit = {},
) = AppTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    label = label,
    enabled = enabled,
    singleLine = singleLine,
    minLines = minLines,
    maxLines = maxLines,
    keyboardOptions = KeyboardOptions(imeAction = imeAction),
    keyboardActions = KeyboardActions(onAny = { onImeAction() }),
)

/** Marcador de carga de una lista: bloques de shimmer, con uno para el buscador si se pide. */
@Composable
fun EntityListSkeleton(itemCount: Int, withSearch: Boolean = false, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The search placeholder uses the control height so it lines up with a real search field;
        // list rows use ShimmerBlock's own default height.
        if (withSearch) ShimmerBlock(height = Dimens.controlHeight)
        // An itemCount of zero or less draws no rows, because repeat then runs no iterations.
        repeat(itemCount) { ShimmerBlock() }
    }
}

/** Sección con título y contenido en columna. */
@Composable
fun Section(
    title: String,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // compact only narrows the gap between the title and each child, from spaceMedium to
    // spaceSmall.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(if (compact) Dimens.spaceSmall else Dimens.spaceMedium)) {
        AppText(title, style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
        content()
    }
}
