package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia

@Composable
fun SeccionGastos(data: ConsolidadoDia, columnas: Boolean) {
    val cs = AppTheme.colorScheme
    // Theme colors are read once here and handed to card 3 as its income and expense colors.
    val ingreso = cs.successGreen
    val egreso = cs.dangerRed
    // Internal consumption and drawer-opening cards only appear when there is data for them
    val cards = buildList<@Composable () -> Unit> {
        // List order is display order; cards 0, 3 and 4 are always added, so there are never fewer
        // than three.
        add { seccionGastosCard0(data = data) }
        if (data.consumosInternos.isNotEmpty()) add { seccionGastosCard1(data = data) }
        if (data.aperturasGaveta.isNotEmpty()) add { seccionGastosCard2(data = data) }
        add { seccionGastosCard3(data = data, ingreso = ingreso, egreso = egreso) }
        add { seccionGastosCard4(data = data) }
    }
    SeccionCards(columnas = columnas, cards = cards)
}

@Composable
fun SeccionTurnos(data: ConsolidadoDia) {
    TarjetaConsolidado(
        icono = AppIcons.pointOfSale,
        titulo = "Turnos del día",
        subtitulo = "${data.turnosCerrados} cerrados | ${data.turnosAbiertos} abiertos",
    ) {
        // The card's receiver scope is passed on so the helper lays out its content inside that
        // card.
        seccionTurnosContent(data = data, column = this)
    }
}
