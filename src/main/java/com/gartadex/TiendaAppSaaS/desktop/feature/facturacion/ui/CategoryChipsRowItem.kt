package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip

/** Chip de una categoría en [CategoryChipsRow]; tras "Todos" se añade el chip "Combos" si hay acción. */
internal class CategoryChipsRowItem(
    private val items: List<String>,
    private val soloCombos: Boolean,
    private val seleccionada: String?,
    private val onSeleccionar: (String) -> Unit,
    private val onCombos: (() -> Unit)?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        // While soloCombos is on, no category chip shows as selected; the Combos chip carries the
        // selection instead.
        val isSelected = if (soloCombos) {
            false
        } else if (cat == "Todos") {
            seleccionada == null
        } else {
            cat == seleccionada
        }
        // The click object is kept until the callback or the category changes.
        val onClick = remember(onSeleccionar, cat) {
            CategoryChipClick(onSeleccionar, cat)
        }
        AppBadgeChip(
            label = cat,
            isSelected = isSelected,
            onClick = onClick,
        )
        if (cat == "Todos" && onCombos != null) {
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppBadgeChip(
                label = "Combos",
                isSelected = soloCombos,
                onClick = onCombos,
            )
        }
    }
}
