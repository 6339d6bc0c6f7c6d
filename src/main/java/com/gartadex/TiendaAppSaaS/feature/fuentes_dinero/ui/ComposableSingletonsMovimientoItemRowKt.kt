/*
 * Defines sample content for previewing MovimientoItemRow. One lambda stacks four example
 * movements in a padded column with medium spacing, and the other draws that column on an
 * AppSurface colored with the theme background. The samples are a sale, a manual expense, an
 * annulled expense and an incoming transfer, all built through movimientoEjemplo, so each variant
 * of the row can be checked side by side.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

object ComposableSingletonsMovimientoItemRowKt {
    // Filas de ejemplo: venta, egreso manual, egreso anulado y transferencia entrante.
    internal val `lambda-1265328119`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(
                Dimens.spaceLarge
            ),
            verticalArrangement = Arrangement.spacedBy(
                Dimens.spaceMedium
            )
        ) {
            // Only motivo and concepto are set here, so every other field comes from
            // movimientoEjemplo's defaults. Each row's onEditar is a do-nothing callback held by
            // remember, so recomposition hands the row the same instance.
            MovimientoItemRow(
                movimiento = movimientoEjemplo(
                    motivo = "VENTA",
                    concepto = "Venta V-0001-42"
                ),
                puedeEditar = true,
                onEditar = remember {
                    { _: Long ->
                    }
                }
            )
            // The balances chain from row to row: 1300.00 − 150.00 = 1150.00 in the next row, then
            // 1150.00 + 300.00 = 1450.00 for the transfer.
            MovimientoItemRow(
                movimiento = movimientoEjemplo(
                    id = 2,
                    tipo = "EGRESO",
                    montoAplicado = "200.00",
                    saldoDespues = "1300.00",
                    motivo = "AJUSTE_MANUAL",
                    concepto = "Pago de luz"
                ),
                puedeEditar = true,
                onEditar = remember {
                    { _: Long ->
                    }
                }
            )
            // This row is annulled with a reason while puedeEditar stays true, so it shows how the
            // row renders an ANULADO movement even when editing is allowed.
            MovimientoItemRow(
                movimiento = movimientoEjemplo(
                    id = 3,
                    tipo = "EGRESO",
                    montoAplicado = "150.00",
                    saldoDespues = "1150.00",
                    estado = "ANULADO",
                    motivoAnulacion = "Error de registro"
                ),
                puedeEditar = true,
                onEditar = remember {
                    { _: Long ->
                    }
                }
            )
            // This is the only sample that sets correlativoTransferencia.
            MovimientoItemRow(
                movimiento = movimientoEjemplo(
                    id = 4,
                    tipo = "TRANSFERENCIA_ENTRADA",
                    montoAplicado = "300.00",
                    saldoDespues = "1450.00",
                    correlativoTransferencia = "M-0002-7"
                ),
                puedeEditar = true,
                onEditar = remember {
                    { _: Long ->
                    }
                }
            )
        }
    }

    /**
     * Invoking this renders the column above on the themed background.
     */
    internal val `lambda-152958776`: @Composable () -> Unit = {
        AppSurface(
            containerColor = AppTheme
                .colorScheme
                .background,
            content = `lambda-1265328119`
        )
    }
}
