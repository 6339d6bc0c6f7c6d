package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia

// Pesos relativos de las columnas del detalle por turno.
private val PESOS_TURNOS = listOf(0.7f, 1.1f, 1.4f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f)

// Columnas con monto en el detalle por turno.
private val COLUMNAS_MONTO = setOf(4, 5, 6, 7)

@Composable
fun SeccionResumen(
    data: ConsolidadoDia, columnas: Boolean
) {
    // Only closed shifts count. The cashier card appears only when at least two are closed, in
    // both layouts, so a single closed shift never gets a per-cashier breakdown.
    val cerrados = data.turnos.count { it.cerrado }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
        KpisVentas(data, columnas)
        if (columnas) {
            // 2 columnas. Izquierda = caja + cuadre; derecha = de dónde vienen las ventas + quién vendió.
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                // Weights are relative: 0.58 and 0.42 give the left column 58% of the row width
                // and the right 42%.
                Column(Modifier.weight(0.58f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                    CuadreEfectivoCard(data)
                    TarjetaEntroSalio(data)
                }
                Column(Modifier.weight(0.42f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)) {
                    TarjetaVentasMetodo(data)
                    if (cerrados >= 2) TarjetaVentasCajero(data)
                }
            }
        } else {
            // A single column puts sales by method first and the cash reconciliation last, unlike
            // the two-column order.
            TarjetaVentasMetodo(data)
            TarjetaEntroSalio(data)
            if (cerrados >= 2) TarjetaVentasCajero(data)
            CuadreEfectivoCard(data)
        }
    }
}
