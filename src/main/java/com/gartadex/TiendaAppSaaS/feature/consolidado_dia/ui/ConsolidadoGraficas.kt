package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia

//region Tarjetas
@Composable
fun TarjetaVentasMetodo(data: ConsolidadoDia, modifier: Modifier = Modifier) {
    TarjetaConsolidado(AppIcons.donutLarge, "Ventas por método", "Cómo se cobró el día", modifier) {
        // Inside this lambda, this is the receiver that TarjetaConsolidado supplies to its
        // content. Passing it on lets the content function work in that scope. The other two cards
        // forward it the same way.
        TarjetaVentasMetodoContent(data, this)
    }
}

@Composable
fun TarjetaEntroSalio(data: ConsolidadoDia, modifier: Modifier = Modifier) {
    TarjetaConsolidado(AppIcons.swapVert, "Entró y salió", "Efectivo que movió la caja", modifier) {
        TarjetaEntroSalioContent(data, this)
    }
}

@Composable
fun TarjetaVentasCajero(data: ConsolidadoDia, modifier: Modifier = Modifier) {
    TarjetaConsolidado(AppIcons.barChart, "Ventas por cajero", "Comparativa de turnos cerrados", modifier) {
        TarjetaVentasCajeroContent(data, this)
    }
}
//endregion
