package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.escalaGrafica
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Cash reconciliation chart: entry and exit bars, expected versus declared cash,
// and a colored line with the net difference.
@Composable
private fun GraficaCuadre(data: ConsolidadoDia, paleta: ChartColors.Paleta) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography

    // The opening fund counts as money that came in, so this bar shows all cash available during
    // the day, not only sales.
    val entradas = data.fondoInicial.mas(data.entradaVentasEfectivo).mas(data.entradaAbonosEfectivo).mas(data.entradaOtrosEfectivo)
    val salidas = data.salidaComprasEfectivo.mas(data.salidaPagosComprasAntEfectivo).mas(data.salidaGastosEfectivo).mas(data.salidaOtrosEfectivo)
    // The larger total fills the whole track and the other is drawn relative to it, so the scaled
    // values 200 and 50 give 1.0 and 0.25. When the maximum is zero or below, both bars stay empty
    // instead of dividing by zero.
    val (fEntradas, fSalidas) = escalaGrafica(listOf(entradas, salidas)).let { s ->
        val m = s.max()
        if (m <= 0f) Pair(0f, 0f) else Pair(s[0] / m, s[1] / m)
    }

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        BarraComparativa("Entró", entradas, fEntradas, paleta.entrada, paleta.track)
        BarraComparativa("Salió", salidas, fSalidas, paleta.salida, paleta.track)

        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            FilaComparativaTexto("Debía haber", data.efectivoEsperado, colors.onSurfaceVariant)
            FilaComparativaTexto("Se declaró", data.efectivoDeclarado, colors.onSurface)
        }

        // Negative takes the exit color and positive the entry color; zero gets the neutral card
        // color.
        val difColor = when {
            data.diferenciaNeta.signum() < 0 -> paleta.salida
            data.diferenciaNeta.signum() > 0 -> paleta.entrada
            else -> paleta.tarjeta
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(difColor.copy(alpha = 0.12f))
                .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(textoDiferencia(data.diferenciaNeta), color = difColor, modifier = Modifier.weight(1f), style = type.labelMedium)
            AppText(data.diferenciaNeta.formatCurrencyWithSymbol(), color = difColor, fontWeight = FontWeight.Bold, style = type.titleSmall.merge(TNUM))
        }
    }
}
