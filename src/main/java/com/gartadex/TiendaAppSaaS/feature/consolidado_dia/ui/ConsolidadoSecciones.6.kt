package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

// Cash reconciliation card content and the purchase sections of the daily consolidation,
// built from the shared row and card composables.
@Composable
private fun ColumnScope.CuadreEfectivoContenido(data: ConsolidadoDia) {
    FilaCuadre("Fondo inicial de los turnos", "+", data.fondoInicial)
    FilaCuadre("Ventas en efectivo", "+", data.entradaVentasEfectivo)
    FilaCuadre("Abonos de clientes en efectivo", "+", data.entradaAbonosEfectivo)
    FilaCuadre("Otros ingresos en efectivo", "+", data.entradaOtrosEfectivo)
    // The outflow rows use the Unicode minus sign (U+2212) rather than a hyphen.
    FilaCuadre("Compras pagadas en efectivo", "\u2212", data.salidaComprasEfectivo)
    FilaCuadre("Pagos a compras anteriores", "\u2212", data.salidaPagosComprasAntEfectivo)
    FilaCuadre("Gastos en efectivo", "\u2212", data.salidaGastosEfectivo)
    FilaCuadre("Otras salidas en efectivo", "\u2212", data.salidaOtrosEfectivo)
    AppDivider(modifier = Modifier.padding(vertical = 6.dp))
    // Passing a null sign leaves the result rows unsigned, which sets them apart from the signed
    // movements above.
    FilaCuadre("Efectivo que deb\u00eda haber", null, monto = data.efectivoEsperado, destacado = true)
    FilaCuadre("Efectivo declarado por los cajeros", null, monto = data.efectivoDeclarado)
    AppDivider(modifier = Modifier.padding(vertical = 6.dp))
    // Red is applied only when the shortfall is strictly positive; zero or negative amounts keep
    // the default color. The shift count appears only when at least one shift had a shortfall.
    FilaCuadre(
        etiqueta = "Faltantes",
        signo = null,
        monto = data.faltantes,
        colorMonto = if (data.faltantes.signum() > 0) AppTheme.colorScheme.dangerRed else null,
        detalle = if (data.turnosConFaltante > 0) "${data.turnosConFaltante} turnos" else null,
    )
    FilaCuadre(
        etiqueta = "Sobrantes",
        signo = null,
        monto = data.sobrantes,
        detalle = if (data.turnosConSobrante > 0) "${data.turnosConSobrante} turnos" else null,
    )
    // Unlike the surplus row, the net difference takes its color from its own sign, so it can be
    // shown as either a gain or a loss.
    FilaCuadre(
        etiqueta = "Diferencia neta",
        signo = null,
        monto = data.diferenciaNeta,
        destacado = true,
        colorMonto = colorSegunSigno(data.diferenciaNeta),
    )
    Spacer(Modifier.height(Dimens.spaceMedium))
    TextoVacio("El conteo por denominaciones vive en el ticket de cierre de cada cajero, no aquí.")
}

@Composable
private fun seccionComprasHoy(data: ConsolidadoDia) {
    TarjetaConsolidado(
        AppIcons.localShipping,
        "Compras registradas hoy",
        "Se hayan pagado o no, incluidas las de fuera de turno",
    ) {
        // An empty purchase list shows a placeholder message instead of an empty card.
        if (data.compras.isEmpty()) {
            TextoVacio("Sin compras este d\u00eda.")
        } else {
            data.compras.forEach { c ->
                FilaDetalle(
                    titulo = c.nombreProveedor,
                    subtitulo = "${c.documento} | ${c.condicionPago ?: "\u2014"}",
                    monto = c.total,
                    piePersona = buildString {
                        append("Pagado hoy ${formatCurrencyWithSymbol(c.pagadoHoy)}")
                        // The pending balance is appended only when it is strictly positive, so
                        // fully paid purchases show just the amount paid today.
                        if (c.saldoPendiente.signum() > 0) {
                            append(" | Pendiente ${formatCurrencyWithSymbol(c.saldoPendiente)}")
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun seccionComprasAnteriores(data: ConsolidadoDia) {
    TarjetaConsolidado(
        AppIcons.payments,
        "Pagos a compras de días anteriores",
        "Salió dinero hoy, la mercadería entró otro día",
    ) {
        // An empty list of payments shows a placeholder message instead of an empty card.
        if (data.pagosComprasAnteriores.isEmpty()) {
            TextoVacio("Sin pagos a compras anteriores.")
        } else {
            data.pagosComprasAnteriores.forEach { p ->
                FilaDetalle(
                    titulo = p.nombreProveedor,
                    subtitulo = "Compra #${p.numeroInternoCompra} | ${p.metodoPago ?: "\u2014"}",
                    monto = p.monto,
                    piePersona = "Registró ${p.nombreRegistradoPor}",
                )
            }
        }
    }
}

@Composable
private fun ColumnScope.seccionComprasTotales(data: ConsolidadoDia) {
    // These rows are an unsigned breakdown by payment method, not additions or subtractions.
    FilaCuadre("Total facturado", null, monto = data.comprasTotalFacturado, destacado = true)
    FilaCuadre("Pagado en efectivo", null, monto = data.comprasPagadoEfectivo)
    FilaCuadre("Pagado por transferencia", null, monto = data.comprasPagadoTransferencia)
    FilaCuadre("Pagado por otros medios", null, monto = data.comprasPagadoOtros)
    FilaCuadre("Queda al cr\u00e9dito", null, monto = data.comprasSaldoCredito)
    AppDivider(modifier = Modifier.padding(vertical = 6.dp))
    FilaCuadre("Pagos anteriores en efectivo", null, monto = data.pagosAntEfectivo)
    FilaCuadre("Pagos anteriores por transferencia", null, monto = data.pagosAntTransferencia)
    FilaCuadre("Pagos anteriores por otros medios", null, monto = data.pagosAntOtros)
}
