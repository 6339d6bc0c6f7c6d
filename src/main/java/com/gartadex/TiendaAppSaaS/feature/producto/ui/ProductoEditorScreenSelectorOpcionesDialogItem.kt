/*
 * Renders one clickable row of an options selector dialog inside a lazy list, showing the option's
 * title, an optional detail line and a check icon when the option is the chosen one. Two
 * MutableStates shared by all rows hold the highlighted index and the selected id. Each row reads
 * both during composition and writes both on click, so a click in one row restyles every other
 * row. After the click, the given FocusRequester moves focus back to the search field.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

/**
 * Renderiza una fila del selector de opciones.
 *
 * El callback se memoiza usando el estado de la fila resaltada, el índice, la opción y el
 * ámbito del elemento.
 */
@Composable
internal fun LazyItemScope.SelectorOpcionesDialogItem(
    index: Int,
    op: OpcionSelector,
    seleccion: MutableState<Long?>,
    indiceSeleccionado: MutableState<Int>,
    searchFocusRequester: FocusRequester,
    cs: ColorScheme
) {
    // Read once during composition, so the row recomposes whenever the selection changes, and both
    // the row style and the check icon compare against this same value.
    val marcada = seleccion.value
    val onClick = remember(indiceSeleccionado, index, op, this) {
        {
            // The highlight is updated before the selected id, so both follow the clicked row even
            // if a different row was highlighted before.
            indiceSeleccionado.value = index
            seleccion.value = op.id
            searchFocusRequester.requestFocus()
            // The explicit Unit gives the lambda type () -> Unit, as clickable expects, whatever
            // requestFocus returns.
            Unit
        }
    }
    // filaSelector gets two separate flags, highlighted and chosen. For example, index 2 with
    // indiceSeleccionado 2, seleccion 7 and op.id 5 gives highlighted true and chosen false.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(index == indiceSeleccionado.value, marcada == op.id)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take the leftover width, which keeps the check icon at
        // the row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(
                op.titulo,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium
            )
            // The detail line is drawn only when the option has one, so rows can differ in height.
            op.detalle?.let {
                AppText(it, color = cs.onSurfaceVariant, maxLines = 1, style = AppTheme.typography.labelSmall)
            }
        }
        if (marcada == op.id) {
            AppIcon(AppIcons.checkCircle, "Elegida", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.primary)
        }
    }
}
