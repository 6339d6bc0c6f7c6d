package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Una barra apilada por turno cerrado con su desglose por metodo de pago, seguida de la leyenda compacta. */
@Composable
private fun GraficaVentasCajero(data: ConsolidadoDia, paleta: ChartColors.Paleta) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    val cerrados = data.turnos.filter { it.cerrado }

    // All values of every closed shift go through one escalaGrafica call, so every bar is scaled
    // together. chunked(5) depends on exactly five values per shift in this order.
    val escalado = escalaGrafica(cerrados.flatMap {
        listOf(
            it.ventasTotal,
            it.ventasEfectivo,
            it.ventasTarjeta,
            it.ventasTransferencia,
            it.ventasCredito,
        )
    }).chunked(5) // [total, efe, tar, tra, cre] por cada turno cerrado.
    // Falls back to 1f when no shift is closed or the largest scaled total is not above zero, so
    // the reference passed to the drawing is always positive. For example, totals of 0 and 0 give
    // 1f.
    val maxTotal = escalado.map { it[0].toFloat() }.maxOrNull()?.takeIf { it > 0f } ?: 1f

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        cerrados.forEachIndexed { i, turno ->
            val valores = escalado[i]
            // Index 0 (the total) is not a segment. Zero-valued methods are dropped so they draw
            // no empty slice.
            val segmentos = listOf(
                valores[1] to paleta.efectivo,
                valores[2] to paleta.tarjeta,
                valores[3] to paleta.transferencia,
                valores[4] to paleta.credito,
            ).filter { it.first.toFloat() > 0f }

            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            turno.cajeroNombre,
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        AppText(
                            "${turno.cajaNombre} | ${turno.cantidadVentas} ventas",
                            style = ty.bodySmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                    // Shows the unscaled total, not the value used for the bar.
                    AppText(
                        turno.ventasTotal.formatCurrencyWithSymbol(),
                        style = ty.bodyMedium.merge(TNUM),
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.reportStackedBarHeight)
                        .clip(AppTheme.shapes.small)
                ) {
                    dibujarSegmentosCajero(paleta, valores, maxTotal, segmentos, this)
                }
            }
        }
        LeyendaMetodosCompacta(paleta)
    }
}
