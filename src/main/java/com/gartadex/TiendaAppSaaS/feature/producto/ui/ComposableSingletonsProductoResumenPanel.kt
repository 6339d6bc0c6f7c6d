/*
 * Holds three composable lambdas for ProductoResumenPanel.kt, each created once under a fixed key
 * and reused from this object. Two are RowScope contents: an icon-plus-label row and a plain
 * "Cerrar" text. The third builds a ProductoUiState from productoDetalleEjemplo() and renders
 * ProductoResumenContent with fixed argument values.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Composable lambdas of ProductoResumenPanel.kt, cached under fixed group keys.
internal object `ComposableSingletons$ProductoResumenPanelKt` {


  internal val `lambda$799365179`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(799365179, false,
      @Composable { _: RowScope ->
    AppIcon(AppIcons.inventory2, null, Modifier.size(Dimens.smallIconSize))
    // Puts a spaceMedium gap between the icon and the label, since RowScope places children side
    // by side with no space between them.
    Spacer(Modifier.width(Dimens.spaceMedium)
    )
    // With maxLines = 1 and Ellipsis, a narrow row cuts the label short with an ellipsis instead
    // of wrapping it onto a second line.
    AppText("Ver detalle completo", overflow = TextOverflow.Ellipsis, maxLines = 1)
  }) as @Composable (RowScope.() -> Unit)


  internal val `lambda$1284761158`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(1284761158, false,
      @Composable { _: RowScope ->
    AppText("Cerrar")
  }) as @Composable (RowScope.() -> Unit)


  internal val `lambda$406657266`: @Composable (() -> Unit) = composableLambdaInstance(406657266, false,
      @Composable {
    // The sample detail is rebuilt each time this lambda runs, because nothing here remembers it
    // between compositions.
    val detalle: ProductoDetailCompleteFull = productoDetalleEjemplo()
    // Uses selected id 1L with its matching detail, AVANZADO level, both module flags true and
    // default-constructed callbacks.
    ProductoResumenContent(
      state = ProductoUiState(productoSeleccionadoId = 1L, productoDetalle = detalle), 
      nivelInventario = NivelInventario.AVANZADO, 
      modulosContratadosActivos = true, 
      modulosEliminacionEnabled = true, 
      callbacks = ProductoResumenCallbacks(), modifier = Modifier.fillMaxSize()
    )
  }) as @Composable (() -> Unit)
}
