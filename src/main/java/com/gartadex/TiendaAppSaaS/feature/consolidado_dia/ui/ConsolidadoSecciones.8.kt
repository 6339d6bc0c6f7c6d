package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Nine weights, one per header cell in SeccionTurnosContenido and indexed by column position in
 * FilaTurnoCelda, so a column added to one list must be added to the other.
 */
private val PESOS_TURNOS = listOf(1.1f, 0.7f, 0.9f, 1f, 0.85f, 0.9f, 0.9f, 0.95f, 0.8f)

/** Columnas de monto en la tabla de turnos (alineación derecha, mono). */
private val COLUMNAS_MONTO = setOf(4, 5, 6, 7)

@Composable
private fun SeccionGastosMovimientos(
    data: ConsolidadoDia,
    ingreso: Color,
    egreso: Color,
) {
    TarjetaConsolidado(
        icono = AppIcons.swapHoriz,
        titulo = "Movimientos manuales de caja",
        subtitulo = "Dinero movido a mano, sin venta, compra ni gasto detrás",
    ) {
        // With an empty list only the notice is shown, with no divider and no totals.
        if (data.movimientosManuales.isEmpty()) {
            TextoVacio("Sin movimientos manuales.")
        } else {
            data.movimientosManuales.forEach { mov ->
                FilaDetalle(
                    concepto = mov.descripcion,
                    detalle = listOfNotNull(
                        mov.numeroMovimiento.takeIf { it.isNotBlank() },
                        mov.tipoMovimiento,
                    ).joinToString(" | "),
                    monto = mov.monto,
                    sufijo = mov.nombreUsuario + horaSufijo(mov.fechaMovimiento),
                    colorMonto = if (mov.esIngreso) ingreso else egreso,
                )
            }
            AppDivider(modifier = Modifier.padding(vertical = 6.dp))
            FilaCuadre("Ingresos", "+", data.manualesIngresos)
            // U+2212 is the Unicode minus sign, not an ASCII hyphen.
            FilaCuadre("Egresos", "\u2212", data.manualesEgresos)
        }
    }
}

@Composable
private fun SeccionGastosAbonos(data: ConsolidadoDia) {
    TarjetaConsolidado(
        icono = AppIcons.accountBalanceWallet,
        titulo = "Abonos de clientes",
        subtitulo = "Cobros de ventas al crédito de días anteriores",
    ) {
        if (data.abonos.isEmpty()) {
            TextoVacio("Sin abonos este día.")
        } else {
            data.abonos.forEach { abono ->
                FilaDetalle(
                    concepto = abono.nombreCliente,
                    detalle = "Venta #${abono.numeroInternoVenta} | ${abono.tipoPago ?: "—"}",
                    monto = abono.monto,
                    sufijo = "Recibió ${abono.nombreRecibioPor}" +
                        horaSufijo(abono.fechaPago),
                )
            }
            AppDivider(modifier = Modifier.padding(vertical = 6.dp))
            // These rows take no sign, unlike the manual-movement totals.
            FilaCuadre("En efectivo", null, data.abonosEfectivo)
            FilaCuadre("Con tarjeta", null, data.abonosTarjeta)
            FilaCuadre("Por transferencia", null, data.abonosTransferencia)
            FilaCuadre("Total abonado", null, data.abonosTotal, enfatizado = true)
        }
    }
}

@Composable
private fun ColumnScope.SeccionTurnosContenido(data: ConsolidadoDia) {
    AppTableRow(
        cells = listOf(
            "Turno", "Caja", "Cajero", "Horario", "Fondo inicial",
            "Esperado", "Declarado", "Diferencia", "Estado",
        ),
        columnWeights = PESOS_TURNOS,
        header = true,
        columnasMono = COLUMNAS_MONTO,
    )
    data.turnos.forEach { turno -> FilaTurno(turno) }
}

@Composable
private fun RowScope.FilaTurnoCelda(ty: Typography, cs: ColorScheme, texto: String, i: Int) {
    AppText(
        text = texto,
        modifier = Modifier.weight(PESOS_TURNOS[i]),
        style = ty.bodySmall.merge(TNUM),
        color = cs.onSurface,
        textAlign = if (i in COLUMNAS_MONTO) TextAlign.End else TextAlign.Start,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * An open turn shows "—" instead of an amount.
 */
private fun filaTurnoMonto(turno: ConsolidadoTurno, monto: Decimal): String =
    if (turno.cerrado) monto.formatCurrencyWithSymbol() else "—"
