/*
 * Holds composable lambdas that arrange the shared filter components into two layouts that differ
 * only in the date filter. chipRow fills the section inside filterColumn, and filterPreview draws
 * that column on an AppSurface with the theme background. The emptyDate lambdas repeat the same
 * chain but pass null for both date bounds. Each lambda is a val, so the object creates it once
 * and reuses it on every composition.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

import kotlinx.datetime.LocalDate

object ComposableSingletonsAppFiltrosKt {
  internal val chipRow: @Composable () -> Unit = {
    Row(
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      verticalAlignment = Alignment.Companion.Top,
    ) {
      // Only the second chip is selected, so there is one active choice here.
      AppFiltroChip(
        selected = false,
        label = "Todas",
        onClick = {},
      )
      AppFiltroChip(
        selected = true,
        label = "Tienda principal",
        onClick = {},
      )
    }
  }

  /**
   * Children stack top to bottom in this order: section, date filter, then removable chips, all
   * spaced by Dimens.spaceExtraLarge.
   */
  internal val filterColumn: @Composable () -> Unit = {
    Column(
      modifier = Modifier.padding(all = Dimens.spaceExtraLarge),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
      horizontalAlignment = Alignment.Companion.Start,
    ) {
      // activeCount = 1 agrees with the single selected chip in chipRow.
      AppFiltroSeccion(
        label = "Bodega",
        icon = AppIcons.warehouse,
        activeCount = 1,
        content = chipRow,
      )

      // onApply ignores both arguments, so applying a range leaves the shown from and to
      // unchanged.
      AppFiltroFecha(
        from = "2026-11-01",
        to = "2026-11-07",
        today = LocalDate(2026, 11, 7),
        onApply = { _, _ ->
        },
      )

      // Each pair maps an Int key to a chip label, and because both callbacks are empty, removing
      // or clearing chips changes nothing.
      AppChipsFiltros(
        filters = listOf(
          1 to "Tienda principal",
          2 to "Asignadas a mí",
        ),
        onRemove = {},
        onClearAll = {},
      )
    }
  }

  internal val filterPreview: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = filterColumn)
  }

  /**
   * Same content as chipRow, but kept as its own lambda for the null-date layout.
   */
  internal val emptyDateChipRow: @Composable () -> Unit = {
    Row(
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      verticalAlignment = Alignment.Companion.Top,
    ) {
      AppFiltroChip(
        selected = false,
        label = "Todas",
        onClick = {},
      )
      AppFiltroChip(
        selected = true,
        label = "Tienda principal",
        onClick = {},
      )
    }
  }

  internal val emptyDateFilterColumn: @Composable () -> Unit = {
    Column(
      modifier = Modifier.padding(all = Dimens.spaceExtraLarge),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
      horizontalAlignment = Alignment.Companion.Start,
    ) {
      AppFiltroSeccion(
        label = "Bodega",
        icon = AppIcons.warehouse,
        activeCount = 1,
        content = emptyDateChipRow,
      )

      // No date range selected yet
      AppFiltroFecha(
        from = null,
        to = null,
        today = LocalDate(2026, 11, 7),
        onApply = { _, _ ->
        },
      )

      // Same chip list as the filled-date layout, so only the date filter differs between the two.
      AppChipsFiltros(
        filters = listOf(
          1 to "Tienda principal",
          2 to "Asignadas a mí",
        ),
        onRemove = {},
        onClearAll = {},
      )
    }
  }

  internal val emptyDateFilterPreview: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = emptyDateFilterColumn)
  }

  /**
   * The RowScope receiver means this lambda can only run inside a row-scoped content slot.
   */
  internal val clearButtonText: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Limpiar",
    )
  }
}
