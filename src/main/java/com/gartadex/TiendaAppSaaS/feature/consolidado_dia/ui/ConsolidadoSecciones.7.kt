package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

// Builds the purchases, expenses, internal consumption and drawer-opening
// cards of the consolidated day from the day's data.
@Composable
private fun resumenComprasTarjeta(data: ConsolidadoDia) {
    TarjetaConsolidado(AppIcons.AccountBalanceWallet, "Resumen de compras", "${data.comprasCantidad} compras del día") {
        seccionComprasContenido(data)
    }
}

@Composable
private fun gastosDiaTarjeta(data: ConsolidadoDia) {
    TarjetaConsolidado(AppIcons.Payments, "Gastos del día", "Total ${formatCurrencyWithSymbol(data.gastosTotal)}") {
        if (data.gastos.isEmpty()) {
            TextoVacio("Sin gastos este día.")
        } else {
            data.gastos.forEach {
                // Blank codes and null parts are dropped before joining, so a blank code with
                // classification "Insumos" and method "Efectivo" gives "Insumos | Efectivo".
                FilaDetalle(
                    titulo = it.descripcion,
                    subtitulo = listOf(it.codigoGasto.takeIf(String::isNotBlank), it.clasificacionNombre, it.metodoPago)
                        .filterNotNull()
                        .joinToString(" | "),
                    monto = it.monto,
                    detalle = "Registró ${it.nombreRegistradoPor}${horaSufijo(it.fechaPago)}",
                )
            }
            // The per-method totals appear only when at least one expense is listed.
            AppDivider(Modifier.padding(vertical = 6.dp))
            FilaCuadre("En efectivo", null, data.gastosEfectivo)
            FilaCuadre("Con tarjeta", null, data.gastosTarjeta)
            FilaCuadre("Por transferencia", null, data.gastosTransferencia)
        }
    }
}

@Composable
private fun consumoInternoTarjeta(data: ConsolidadoDia) {
    TarjetaConsolidado(
        AppIcons.Inventory2,
        "Consumo interno del día",
        "Costo ${formatCurrencyWithSymbol(data.consumoInternoCosto)} | no entra al cuadre de efectivo",
    ) {
        // Maps each shift's drawer-opening id to its shift number, or to the id itself when the
        // number is null. A consumption whose id has no shift here still shows "Turno #<id>".
        val numeroPorTurno = data.turnos.associate { it.aperturaCajaId to (it.numeroTurno ?: it.aperturaCajaId) }
        data.consumosInternos.forEach { consumo ->
            FilaDetalle(
                titulo = consumo.descripcion,
                subtitulo = listOf(
                    consumo.codigoGasto.takeIf(String::isNotBlank),
                    consumo.clasificacionNombre,
                    consumo.aperturaCajaId?.let { id -> "Turno #${numeroPorTurno[id] ?: id}" },
                )
                    .filterNotNull()
                    .joinToString(" | "),
                monto = consumo.costoTotal,
                detalle = "Registró ${consumo.nombreRegistradoPor}${horaSufijo(consumo.fechaRegistro)}",
            )
        }
        // Unlike expenses, there is no empty-state branch, so the divider and cost row always
        // render.
        AppDivider(Modifier.padding(vertical = 6.dp))
        FilaCuadre("Costo del inventario consumido", null, data.consumoInternoCosto)
    }
}

@Composable
private fun aperturasGavetaTarjeta(data: ConsolidadoDia) {
    // The count picks the plural suffix: 1 gives "1 apertura", while 0 or 2 give "0 aperturas" and
    // "2 aperturas".
    val n = data.aperturasGaveta.size
    TarjetaConsolidado(
        AppIcons.Payments,
        "Aperturas de gaveta del día",
        "$n apertura${if (n == 1) "" else "s"} | solo turnos cerrados",
    ) {
        data.aperturasGaveta.forEach { gaveta ->
            val numeroTurno = gaveta.numeroTurno ?: gaveta.aperturaCajaId
            // Drawer openings carry no amount. When both the shift number and the id are null, the
            // subtitle shows only the register name.
            FilaDetalle(
                titulo = gaveta.motivo,
                subtitulo = listOfNotNull(
                    numeroTurno?.let { "Turno #$it" },
                    gaveta.cajaNombre,
                ).joinToString(" | "),
                monto = null,
                detalle = listOfNotNull(
                    gaveta.textoAutorizo,
                    gaveta.fechaHora?.let(::hora),
                ).joinToString(" | "),
            )
        }
    }
}
