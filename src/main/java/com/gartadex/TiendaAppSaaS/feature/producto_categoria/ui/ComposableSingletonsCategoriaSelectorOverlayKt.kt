/*
 * Holds ready-made composable content for the category selector overlay: a search icon, the
 * "Eliminar" and "Cancelar" button labels, and a sample preview of the dialog. Each value is a
 * field of one object, so every caller receives the same lambda instance instead of building a new
 * one. The preview runs from lambda$1949130350, which wraps content in an AppSurface on the theme
 * background, into lambda$1340171405, which stacks a header and two list rows built from fixed
 * sample data. Every callback passed in the preview is an empty lambda, so clicks and hovers
 * change nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$CategoriaSelectorOverlayKt` {
  internal val `lambda$1543805134`: @Composable() () -> Unit = {
    AppIcon(AppIcons.Search, null)
  }

  /**
   * The RowScope receiver means this label can only be invoked inside row-based content.
   */
  internal val `lambda$1834248211`: @Composable() RowScope.() -> Unit = {
    AppText("Eliminar")
  }

  internal val `lambda$655567107`: @Composable() RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  /**
   * The field below is declared later, but it is read only when this lambda runs, after the object
   * has finished initializing, so it is never null here.
   */
  internal val `lambda$1949130350`: @Composable() () -> Unit = {
    AppSurface(
      containerColor = AppTheme.colorScheme.background,
      content = `ComposableSingletons$CategoriaSelectorOverlayKt`.`lambda$1340171405`
    )
  }

  internal val `lambda$1340171405`: @Composable() () -> Unit = {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
      modifier = Modifier.padding(Dimens.spaceLarge)
    ) {
      CategoriaDialogHeader(
        title = "Categoría",
        badgeText = "BEBIDAS"
      )
      // The first sample row is selected, not hovered and has actions shown.
      CategoriaListItem(
        categoria = CategoriaProductoResponse(
          id = 1,
          tiendaId = 2,
          nombre = "GASEOSAS",
          formatoTicket = "medicamentos"
        ),
        isSelected = true,
        isHovered = false,
        showActions = true,
        isLast = true,
        onItemClick = {},
        onHoverChange = {},
        onViewClick = {},
        onEditClick = {}
      )
      // The second row flips those states (hovered, not selected) and omits formatoTicket, so the
      // preview shows both looks side by side.
      CategoriaListItem(
        categoria = CategoriaProductoResponse(
          id = 2,
          tiendaId = 2,
          nombre = "JUGOS"
        ),
        isSelected = false,
        isHovered = true,
        showActions = true,
        isLast = true,
        onItemClick = {},
        onHoverChange = {},
        onViewClick = {},
        onEditClick = {}
      )
    }
  }
}
