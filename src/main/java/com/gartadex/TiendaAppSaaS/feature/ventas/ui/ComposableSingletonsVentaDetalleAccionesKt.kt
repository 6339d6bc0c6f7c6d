/*
 * Holds composable content for the sale-detail action dialogs as lambdas stored in fields of a
 * single object, so each lambda is built once and reused wherever it is referenced. Two lambdas
 * are slot bodies: the warning text for marking a credit sale as uncollectible, and a "Cancelar"
 * label for a row-scoped slot. The others render the discard-draft, change-customer and void-sale
 * dialogs with fixed sample state and callbacks that do nothing, so showing them changes no data.
 * The lambdas share no state and need no call order.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Every field is a read-only val, so each access returns the same lambda instance rather than a
 * new one.
 */
internal object ComposableSingletonsVentaDetalleAccionesKt {
	/**
	 * The ColumnScope receiver ties this text to a column slot, and its color and style come from
	 * AppTheme, so they follow whichever theme is active.
	 */
	internal val lambda_1052167799: @Composable ColumnScope.() -> Unit = {
        AppText(
            text = "Esta venta a crédito se marcará como incobrable y saldrá de las cuentas por cobrar. La deuda deja de contarse como recuperable.",
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.bodyMedium
        )
    }

	/**
	 * Uses a default-constructed dialog state, and all three choices are empty, so picking any
	 * option does nothing.
	 */
	internal val lambda687928793: @Composable () -> Unit = {
        DescartarBorradorVentaDialog(
            state = DescartarVentaDialogState(),
            onConfirmarBorrador = { },
            onGuardarCambios = { },
            onNoDescartar = { })
    }

	internal val lambda1230158414: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

	/**
	 * Two suggestions cover both optional-field cases: the first has no phone and the second has
	 * no trade name. When the sample sale has no customer name, clienteActual falls back to
	 * "Consumidor Final".
	 */
	internal val lambda33391854: @Composable () -> Unit = {
        CambiarClienteVentaDialog(
            state = CambiarClienteDialogState(
                query = "dis",
                suggestions = listOf(
                    ClienteSugerenciaUiModel(
                        id = 1L,
                        nombre = "Distribuidora El Centenario",
                        nombreComercial = "El Centenario",
                        nit = "1234567-8",
                        telefono = null
                    ),
                    ClienteSugerenciaUiModel(
                        id = 2L,
                        nombre = "Distribuciones López",
                        nombreComercial = null,
                        nit = "998877-1",
                        telefono = "5555-1234"
                    )
                )
            ),
            clienteActual = ventaContadoEjemplo().nombreCliente ?: "Consumidor Final",
            onQueryChange = { },
            onSeleccionar = { },
            onQuitarCliente = { },
            onGuardar = { },
            onCancelar = { })
    }

	/**
	 * Three sources vary the fields: a cash box whose responsible register is closed and has a
	 * cashier name, an open one with no cashier, and a bank source with no point of sale.
	 * confirmDialogVisible is true, so the confirmation step also shows.
	 */
	internal val lambda1608553626: @Composable () -> Unit = {
        AnularVentaDialog(
            state = AnularVentaDialogState(
                motivoDevolucion = "Cliente devolvió todo",
                fuentes = listOf(
                    FuenteDevolucionOption(
                        fuenteId = 1L,
                        nombreFuente = "Caja principal",
                        tipoFuente = TipoFuente.CAJA_OPERATIVA,
                        puntoVentaNombre = "Caja 1",
                        cajaResponsableAbierta = false,
                        nombreCajero = "Lucía Herrera",
                        saldoActual = Decimal("1500")
                    ),
                    FuenteDevolucionOption(
                        fuenteId = 2L,
                        nombreFuente = "Caja 2",
                        tipoFuente = TipoFuente.CAJA_OPERATIVA,
                        puntoVentaNombre = "Caja 2",
                        cajaResponsableAbierta = true,
                        nombreCajero = null,
                        saldoActual = Decimal("200")
                    ),
                    FuenteDevolucionOption(
                        fuenteId = 3L,
                        nombreFuente = "Banco Industrial",
                        tipoFuente = TipoFuente.BANCO,
                        puntoVentaNombre = null,
                        cajaResponsableAbierta = false,
                        nombreCajero = null,
                        saldoActual = Decimal("50")
                    )
                ),
                cuentaNombresPorId = mapOf(1L to "Caja principal")
            ),
            venta = ventaDetalleEjemplo(),
            confirmDialogVisible = true,
            onMotivoChange = { },
            onOrigenDineroChange = { },
            onCancelar = { },
            onConfirmar = { })
    }
}
