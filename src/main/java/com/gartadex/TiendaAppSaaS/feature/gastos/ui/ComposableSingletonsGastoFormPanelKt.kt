/*
 * Holds the sample panels and button contents used by the gastos form panel, each kept as a
 * composable lambda in a `val` on a singleton object, so every lambda is built once and reused on
 * each call. Each `...Content` lambda builds a `GastosUiState` and a default `GastoFormCallbacks`
 * and hands them to `GastoFormPanel`. The `...Preview` lambdas wrap that content in an
 * `AppSurface` with the theme background. The `RowScope` lambdas give the labels for the
 * add-payment and cancel buttons.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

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
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.gastos.model.MetodoPagoGasto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas of the gastos form panel: button contents and preview panels.
internal object `ComposableSingletons$GastoFormPanelKt` {
  /**
   * Shows a filled create form with two payments of different methods, 15000 in cash and 32050 by
   * transfer (47050 together). Only the transfer carries a `referencia`, so the panel gets one
   * payment with it and one without.
   */
  @get:JvmName(name = "getLambda\$1408082943\$TiendaAppSaaSDesktop_shared")
  internal val crearPanelContent: @Composable () -> Unit = {
    val mode: GastoPanelMode = GastoPanelMode.CREAR
    val state: GastosUiState = GastosUiState(
      panelMode = mode,
      panelForm = GastoFormState(
        concepto = "Compra de insumos de limpieza",
        fecha = "2026-10-25",
        subcategoriaNombre = "Limpieza y mantenimiento",
        categoriaId = 1,
        categoriaNombre = "Gastos operativos",
        subcategoriaId = 10,
        pagos = listOf(
          PagoFormItem(
            metodoId = 1L,
            metodoNombre = "Caja principal",
            metodo = MetodoPagoGasto.EFECTIVO,
            monto = 15000L
          ),
          PagoFormItem(
            metodoId = 2,
            metodoNombre = "Banrural cuenta corriente",
            metodo = MetodoPagoGasto.TRANSFERENCIA,
            monto = 32050L,
            referencia = "TRF-88123"
          )
        )
      )
    )
    val callbacks: GastoFormCallbacks = GastoFormCallbacks()
    com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoFormPanel(
      state = state,
      callbacks = callbacks,
      modifier = Modifier.fillMaxSize()
    )
  }

  /**
   * Reuses the shared `crearPanelContent` lambda by reference instead of building a new one, so
   * this preview and any direct use of that content render the same state.
   */
  @get:JvmName(name = "getLambda\$968079102\$TiendaAppSaaSDesktop_shared")
  internal val crearPanelPreview: @Composable () -> Unit = {
    AppSurface(
      color = AppTheme.colorScheme.background,
      content = `ComposableSingletons$GastoFormPanelKt`.crearPanelContent
    )
  }

  /**
   * Starts from a form with only `fecha` set and runs `validar()` before putting it in the state.
   * The panel therefore gets whatever `validar()` returns for an otherwise empty form, not the raw
   * form.
   */
  @get:JvmName(name = "getLambda\$_1635270914\$TiendaAppSaaSDesktop_shared")
  internal val validarPanelContent: @Composable () -> Unit = {
    val state: GastosUiState = GastosUiState(
      panelMode = GastoPanelMode.CREAR,
      panelForm = GastoFormState(fecha = "2026-10-25").validar()
    )
    val callbacks: GastoFormCallbacks = GastoFormCallbacks()
    com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoFormPanel(
      state = state,
      callbacks = callbacks,
      modifier = Modifier.fillMaxSize()
    )
  }

  /**
   * Same background wrapper as the create preview, applied to the validated-form content.
   */
  @get:JvmName(name = "getLambda\$722800189\$TiendaAppSaaSDesktop_shared")
  internal val validarPanelPreview: @Composable () -> Unit = {
    AppSurface(
      color = AppTheme.colorScheme.background,
      content = `ComposableSingletons$GastoFormPanelKt`.validarPanelContent
    )
  }

  /**
   * Builds `detalle` once outside the surface's content lambda, and that lambda captures it. The
   * same object then feeds both `panelForm` (through `toEditFormState()`) and `detailGasto`, so
   * form and detail cannot drift apart in this preview.
   */
  @get:JvmName(name = "getLambda\$396667706\$TiendaAppSaaSDesktop_shared")
  internal val editarPanelPreview: @Composable () -> Unit = {
    val detalle: GastoDetalleResponse = gastoDetalleEjemplo()
    AppSurface(
      color = AppTheme.colorScheme.background,
      content = {
        val mode: GastoPanelMode = GastoPanelMode.EDITAR
        val state: GastosUiState = GastosUiState(
          panelMode = mode,
          panelForm = detalle.toEditFormState(),
          detailGasto = detalle
        )
        val callbacks: GastoFormCallbacks = GastoFormCallbacks()
        com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoFormPanel(
          state = state,
          callbacks = callbacks,
          modifier = Modifier.fillMaxSize()
        )
      }
    )
  }

  /**
   * Runs in the caller's row, so icon, spacer and text are laid out side by side. The icon has no
   * content description because the text beside it already carries the label.
   */
  @get:JvmName(name = "getLambda\$_762836440\$TiendaAppSaaSDesktop_shared")
  internal val agregarPagoContent: @Composable RowScope.() -> Unit = {
    AppIcon(
      icon = AppIcons.Add,
      contentDescription = null,
      modifier = Modifier.size(Dimens.SmallIconSize)
    )
    Spacer(modifier = Modifier.width(Dimens.SpaceSmall))
    AppText("Agregar otro pago")
  }

  /**
   * Text-only button content, with no icon or spacer, unlike the add-payment content above.
   */
  @get:JvmName(name = "getLambda\$_974849383\$TiendaAppSaaSDesktop_shared")
  internal val cancelarContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }
}
