/*
 * Builds composable lambdas that render the purchase detail content from fixed sample state, plus
 * the inner row of a "Gestionar" button. Each detail lambda creates its own CompraUiState for id
 * 1L in DETALLE mode, with compraDetalleEjemplo() as the selected purchase, the AVANZADO inventory
 * level and default CompraDetalleCallbacks. The detail lambdas differ only in whether AppSurface
 * paints the theme background behind the content and whether the PRODUCTOS tab is forced.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Preview del detalle en la pestaña de productos, sobre el fondo del tema. */
private val compraDetalleProductosPreview: @Composable () -> Unit = @Composable {
  AppSurface(
    color = AppTheme.colorScheme.background
  ) {
    // Setting currentTab to PRODUCTOS is the only difference from compraDetallePreview; without it
    // the tab falls back to CompraUiState's default.
    CompraDetalleContent(state = CompraUiState(selectedCompraId = 1L, panelMode = CompraPanelMode.DETALLE, selectedCompra = com.gartadex.TiendaAppSaaS.feature.compra.ui.compraDetalleEjemplo(), currentTab = CompraDetalleTab.PRODUCTOS), nivelInventario = NivelInventario.AVANZADO, callbacks = CompraDetalleCallbacks())
  }
}

/** Preview del detalle de una compra, sobre el fondo del tema. */
private val compraDetallePreview: @Composable () -> Unit = @Composable {
  AppSurface(
    color = AppTheme.colorScheme.background
  ) {
    CompraDetalleContent(state = CompraUiState(selectedCompraId = 1L, panelMode = CompraPanelMode.DETALLE, selectedCompra = com.gartadex.TiendaAppSaaS.feature.compra.ui.compraDetalleEjemplo()), nivelInventario = NivelInventario.AVANZADO, callbacks = CompraDetalleCallbacks())
  }
}

/** Contenido del botón tonal "Gestionar": icono de edición y texto. */
private val gestionarButtonContent: @Composable RowScope.() -> Unit = @Composable {
  // A null contentDescription leaves the adjacent "Gestionar" text as the label that accessibility
  // services read.
  AppIcon(
    imageVector = AppIcons.edit,
    contentDescription = null,
    modifier = Modifier.size(14.dp)
  )
  // The RowScope receiver lets this content be used as a button's row, with a 4dp gap between the
  // 14dp icon and the label.
  Spacer(modifier = Modifier.width(4.dp))
  AppText(
    text = "Gestionar",
    style = AppTheme.typography.labelMedium
  )
}

/** Contenido del detalle con la pestaña de productos seleccionada. */
private val compraDetalleProductosContent: @Composable () -> Unit = @Composable {
  // Uses the same state as compraDetalleProductosPreview but without AppSurface, so no background
  // is drawn behind the content.
  CompraDetalleContent(state = CompraUiState(selectedCompraId = 1L, panelMode = CompraPanelMode.DETALLE, selectedCompra = com.gartadex.TiendaAppSaaS.feature.compra.ui.compraDetalleEjemplo(), currentTab = CompraDetalleTab.PRODUCTOS), nivelInventario = NivelInventario.AVANZADO, callbacks = CompraDetalleCallbacks())
}

/** Contenido del detalle de una compra de ejemplo. */
private val compraDetalleContentPreview: @Composable () -> Unit = @Composable {
  // Matches compraDetallePreview without the background surface and leaves the tab at
  // CompraUiState's default.
  CompraDetalleContent(state = CompraUiState(selectedCompraId = 1L, panelMode = CompraPanelMode.DETALLE, selectedCompra = com.gartadex.TiendaAppSaaS.feature.compra.ui.compraDetalleEjemplo()), nivelInventario = NivelInventario.AVANZADO, callbacks = CompraDetalleCallbacks())
}
