package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.getAbonos
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.getCobrosVentas

// Lays out the shift summary indicators in two rows of equal-height cards.
@Composable
private fun Indicadores(s: SupervisionTurnoResponse) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // IntrinsicSize.Max sets the row to its tallest card, so fillMaxHeight stretches both
        // cards to that height. Without it, fillMaxHeight would follow the incoming height limit
        // instead.
        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // weight(1f) on both cards splits the width left after the 10.dp gap evenly.
            Indicador(
                "Total vendido",
                s.ventasTotal,
                "${s.ventasCantidad} ventas",
                AppIcons.shoppingCart,
                Modifier.weight(1f).fillMaxHeight(),
                true
            )
            Indicador(
                "Cobros por ventas",
                s.getCobrosVentas(),
                "Efectivo y otros medios",
                AppIcons.receiptLong,
                Modifier.weight(1f).fillMaxHeight()
            )
        }
        // Heights are matched per row, so the two rows can differ in height.
        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With no cash source the card still shows, using a fallback subtitle.
            Indicador(
                "Saldo de efectivo",
                s.saldoEfectivoActual,
                s.fuenteEfectivoNombre ?: "Sin fuente de efectivo",
                AppIcons.payments,
                Modifier.weight(1f).fillMaxHeight()
            )
            Indicador(
                "Abonos recibidos",
                s.getAbonos(),
                "Cobros separados de ventas",
                AppIcons.creditCard,
                Modifier.weight(1f).fillMaxHeight()
            )
        }
    }
}
