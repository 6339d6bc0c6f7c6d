/*
 * Holds Compose lambdas as fields of a single object, so each is built once and reused wherever it
 * is referenced. One is a "Cancelar" label for row-scoped content, and three render expense-detail
 * and void-dialog screens from fixed sample state with no-op callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoProductoDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsGastoDetallePanel {
  /**
   * The RowScope receiver lets this be passed where a row-scoped content slot is expected, such as
   * a button body.
   */
  internal val cancelarButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    AppText(text = "Cancelar")
  }

  /**
   * Both permission flags are true and the callbacks are default-built, so the sample detail
   * renders with reading and voiding allowed.
   */
  internal val gastoDetallePreview: @Composable () -> Unit = @Composable {
    GastoDetalleContent(
      state = GastosUiState(
        detalleGastoId = 1L,
        detalleGasto = gastoDetalleEjemplo(),
      ),
      callbacks = GastoDetalleCallbacks(),
      permisos = PermisosDetalleGasto(canRead = true, canVoid = true),
      modifier = Modifier.fillMaxSize(),
    )
  }

  /**
   * The sample has estado "ANULADO" with its void fields filled in; its one product's last value,
   * 36.00, equals the expense's monto.
   */
  internal val gastoDetalleAnuladoPreview: @Composable () -> Unit = @Composable {
    GastoDetalleContent(
      state = GastosUiState(
        detalleGastoId = 2L,
        detalleGasto = GastoDetalleResponse(
          id = 2L,
          codigo = "GAS-20261019-000041",
          tipoGastoNombre = "Consumo de mercadería",
          categoriaNombre = "Operativos",
          descripcion = "Refacción del personal",
          monto = Decimal("36.00"),
          canalEgreso = "ESPECIE",
          fecha = "2026-10-19",
          creadoEn = "2026-10-19T16:40:00",
          estado = "ANULADO",
          registradoPor = "Ana Torres",
          anuladoPor = "Luis Méndez",
          anuladoEn = "2026-10-19T18:00:00",
          motivoAnulacion = "Se registró dos veces",
          productos = listOf(
            GastoProductoDetalleResponse(
              1L,
              "Agua pura 600 ml",
              "Fardo",
              Decimal("1"),
              "u",
              Decimal("24"),
              Decimal("1.50"),
              Decimal("36.00"),
            )
          ),
        ),
      ),
      callbacks = GastoDetalleCallbacks(),
      permisos = PermisosDetalleGasto(canRead = true, canVoid = true),
      modifier = Modifier.fillMaxSize(),
    )
  }

  /**
   * The dialog gets a motivoError and submitting false, so it shows the validation message without
   * a submit in progress.
   */
  internal val anularGastoDialogPreview: @Composable () -> Unit = @Composable {
    AnularGastoDialog(
      state = AnularGastoDialogState(
        motivoError = "El motivo es obligatorio",
      ),
      submitting = false,
      onMotivoChange = {},
      onDismiss = {},
      onConfirm = {},
    )
  }
}
