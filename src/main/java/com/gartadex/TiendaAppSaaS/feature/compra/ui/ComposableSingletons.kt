/*
 * Holds reusable composable lambdas for the purchase screens: button-row contents, two sample
 * purchase forms in create and edit mode, and a sample product selector. Each sample form is
 * wrapped by a second lambda that draws it on an AppSurface in the theme background color. Every
 * form and selector sample receives empty CompraFormCallbacks or no-op handlers, so interacting
 * with it changes nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Properties initialize top to bottom, so each surface wrapper must stay below the form lambda it
 * reuses.
 */
public object `ComposableSingletons$CompraFormPanelKt` {
  /**
   * Label-only content with a RowScope receiver, so it fits a button's row slot; the lambda at 31
   * shows the same label.
   */
  internal val `lambda$1783697038`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  /**
   * The icon is sized to Dimens.SmallIconSize and followed by a SpaceSmall gap, so the icon and
   * the "Agregar" label stay separated inside the row.
   */
  internal val `lambda$1288634379`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.Add, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(Dimens.SpaceSmall))
    AppText("Agregar")
  }

  internal val `lambda$_1582616508`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  /**
   * Single-label row content with the text "Cambiar".
   */
  internal val `lambda$1632106324`: @Composable RowScope.() -> Unit = {
    AppText("Cambiar")
  }

  // Sample form in create mode with one payment source
  internal val `lambda$_435977196`: @Composable () -> Unit = {
    val mode = CompraPanelMode.CREAR
    val fuentes = listOf(
      FuenteIntencionItemForm(1L, 2L, "Caja principal", "EFECTIVO", 188200L)
    )
    CompraFormPanel(
      CompraUiState(
        mode = mode,
        form = CompraFormState(
          serie = "A1",
          numero = "889201",
          fecha = "2026-10-27",
          tipoPago = "CONTADO",
          proveedorId = 3L,
          proveedorNombre = "Distribuidora Central",
          proveedorActivo = true,
          montoTotal = 200000L,
          montoDescuento = 10000L,
          conDescuento = true,
          numeroCuotas = "1",
          fuentes = fuentes,
        ),
      ),
      NivelInventario.AVANZADO,
      CompraFormCallbacks(),
      Modifier.fillMaxSize(),
    )
  }

  /**
   * Reuses the create-mode sample by reference instead of rebuilding it, so edits to that form
   * show up here.
   */
  internal val `lambda$1922093907`: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = `lambda$_435977196`)
  }

  // Sample form in edit mode with an inactive supplier
  internal val `lambda$_1242598236`: @Composable () -> Unit = {
    val mode = CompraPanelMode.EDITAR
    val state = CompraFormState(
      fecha = "2026-10-20",
      tipoPago = "CREDITO",
      proveedorId = 3L,
      proveedorNombre = "L\u00e1cteos del Valle",
      proveedorActivo = false,
    ).validar("B")
    CompraFormPanel(
      CompraUiState(
        mode = mode,
        form = state,
        formError = "El proveedor est\u00e1 inactivo",
      ),
      NivelInventario.NINGUNO,
      CompraFormCallbacks(),
      Modifier.fillMaxSize(),
    )
  }

  /**
   * Wraps the edit-mode sample, which pairs NivelInventario.NINGUNO with a formError message,
   * unlike the create sample's AVANZADO.
   */
  internal val `lambda$_1156838075`: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = `lambda$_1242598236`)
  }
}

internal object ComposableSingletons {
    /**
     * The search icon has a null contentDescription, so accessibility services treat it as
     * decorative.
     */
    val lambda_1: @Composable () -> Unit = {
        AppIcon(
            icon = AppIcons.search,
            contentDescription = null
        )
    }

    /**
     * Three sample products, the third priced 0.0 with incluyeVentaVarios false.
     * selectedProductoId 2L marks the second product, and maxResultados 5 is above the three items
     * given.
     */
    val lambda_2: @Composable () -> Unit = {
        val productos: List<ProductoConPresentacionesLocal> = listOf(
            productoEjemplo(1L, "Agua Pura Salvavidas 600 ml", 120.0),
            productoEjemplo(2L, "Café molido La Bendición", 18.0),
            productoEjemplo(3L, "Servilletas desechables", 0.0, incluyeVentaVarios = false)
        )
        ProductoSelectorCompra(
            productos = productos,
            query = "",
            onQueryChange = {},
            onProductoSelected = {},
            onClearSelection = {},
            selectedProductoId = 2L,
            maxResultados = 5
        )
    }
}
