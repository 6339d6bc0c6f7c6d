/*
 * Holds ready-made composable lambdas as object vals, so callers pass one shared instance into a
 * slot instead of creating a new lambda each time. The icon and the two labels are small content
 * pieces. The two sample vals render the account selector and the confirmation dialog with fixed
 * data and empty callbacks, so the dialogs can be shown without a live form or repository.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.model.MetodoPagoGasto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Composable lambdas that capture no state, shared by the gasto form dialogs.
 */
object ComposableSingletons {

  /**
   * Has no receiver, unlike the labels below, so it fits only slots typed as a plain composable
   * lambda.
   */
  internal val searchIcon: @Composable () -> Unit =
      @Composable {
        AppIcon(
            icon = AppIcons.search,
            contentDescription = null,
        )
      }

  /**
   * The RowScope receiver lets this be passed where row-scoped content is expected, such as button
   * content.
   */
  internal val revisarLabel: @Composable RowScope.() -> Unit =
      @Composable {
        AppText(
            text = "Revisar",
        )
      }

  internal val confirmarLabel: @Composable RowScope.() -> Unit =
      @Composable {
        AppText(
            text = "Confirmar y registrar",
        )
      }

  /**
   * The current value is clasificacionesEjemplo.first(), which throws NoSuchElementException if
   * that list is empty. totalCuentas is fixed at 10 and does not depend on the list size.
   */
  internal val cuentaContableSelectorDialogSample: @Composable () -> Unit =
      @Composable {
        CuentaContableSelectorDialog(
            clasificaciones = clasificacionesEjemplo,
            isLoading = false,
            error = null,
            totalCuentas = 10,
            valorActual = clasificacionesEjemplo.first(),
            onBuscar = {},
            onSeleccionarCuenta = { _, _, _, _ -> },
            onLimpiar = {},
        )
      }

  /**
   * The state holds two pagos with different payment methods, so the dialog shows a payment list
   * with more than one entry.
   */
  internal val confirmarGastoDialogSample: @Composable () -> Unit =
      @Composable {
        ConfirmarGastoDialog(
            state =
                GastoFormState(
                    descripcionValue = "Compra de insumos de limpieza",
                    cuentaDescripcion = "Limpieza y mantenimiento",
                    listaPagos =
                        listOf(
                            PagoFormItem(
                                cuentaTesoreriaId = 1L,
                                nombreCuenta = "Caja principal",
                                tipoMetodo = MetodoPagoGasto.EFECTIVO,
                                monto = 15000L,
                            ),
                            PagoFormItem(
                                cuentaTesoreriaId = 2L,
                                nombreCuenta = "Banrural",
                                tipoMetodo = MetodoPagoGasto.TRANSFERENCIA,
                                monto = 32050L,
                            ),
                        ),
                    fechaEmisionValue = "2026-10-25",
                    tiendaNombre = "La Torre",
                    subtotalValue = "Gastos operativos",
                ),
            isSaving = false,
            onConfirmar = {},
            onCancelar = {},
        )
      }
}
