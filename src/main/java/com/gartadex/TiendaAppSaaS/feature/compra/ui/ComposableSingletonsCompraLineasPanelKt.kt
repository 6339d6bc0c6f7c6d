/*
 * Supplies fixed composable content for the purchase lines and breakdown panels, held as fields of
 * one object so each lambda is built once and then reused. Three row lambdas give button labels:
 * an add icon plus the text for adding a line, and two cancel texts. Two lambdas take
 * compraDetalleEjemplo() and override its purchase state, set the matching CompraPanelMode in
 * CompraUiState, and render CompraLineasPanel or CompraDesglosePanel. They pass default callback
 * objects and empty close and complete handlers, so these renders perform no actions.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlin.collections.emptyList
import kotlin.collections.listOf

/**
 * The RowScope receiver lets these lambdas fill row-based slots such as button content. In the
 * add-line label, a 6.dp spacer separates the small icon from its text.
 */
object ComposableSingletonsCompraLineasPanelKt {
  //region 3 composable lambdas
  internal val lambda_1839535474: @Composable RowScope.() -> Unit =
      {
        AppIcon(AppIcons.add, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(6.dp))
        AppText("Agregar línea")
      }

  /**
   * Only shows a cancel text, with no icon or spacer, unlike the add-line label.
   */
  internal val lambda_506745184: @Composable RowScope.() -> Unit =
      {
        AppText("Cancelar")
      }

  /**
   * Holds the same text as the previous lambda but is a separate value, so editing one cancel
   * label leaves the other unchanged.
   */
  internal val lambda_886250197: @Composable RowScope.() -> Unit =
      {
        AppText("Cancelar")
      }
  //endregion

  // Vista previa del panel de líneas con una compra en borrador.
  internal val lambda_1253437028: @Composable () -> Unit =
      {
        val detalle: CompraDetalleResponse = compraDetalleEjemplo().copy(estadoCompra = "BORRADOR")
        CompraLineasPanel(
          state = CompraUiState(
            selectedId = detalle.id,
            panelMode = CompraPanelMode.LINEAS,
            detalle = detalle,
          ),
          nivel = NivelInventario.AVANZADO,
          puedeEditar = true,
          callbacks = CompraLineasCallbacks(),
          items = CompraItemsCallbacks(),
          modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background),
        )
      }

  // Vista previa del panel de desglose con una compra pendiente de desglosar.
  internal val lambda2001527548: @Composable () -> Unit =
      {
        val detalle: CompraDetalleResponse = compraDetalleEjemplo().copy(
          estadoCompra = "PENDIENTE_DESGLOSE",
          lineas = emptyList(),
        )
        val form = CompraFormState(
          tipoDocumento = detalle.tipoDocumento,
          lineasForm = listOf(LineaCompraItemForm(
            uid = 1L,
            productoId = 1L,
            nombreProducto = "Agua Pura Salvavidas 600 ml",
            presentacionId = 2L,
            nombrePresentacion = "Fardo",
            cantidad = "24",
            costoPresentacion = "10",
            unidadBaseAbrev = "UND",
          )),
          totalDocumentoCents = 62500L,
        )
        CompraDesglosePanel(
          state = CompraUiState(
            selectedId = detalle.id,
            panelMode = CompraPanelMode.DESGLOSE,
            detalle = detalle,
            form = form,
          ),
          items = CompraItemsCallbacks(),
          onCerrar = {},
          onCompletar = {},
          modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.surface),
        )
      }
}
