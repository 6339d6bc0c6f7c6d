package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Footer row: label followed by a value that fills the rest and is ellipsized.
@Composable
private fun FilaPie(
    rotulo: String,
    valor: String,
    colorRotulo: Color,
    colorValor: Color,
    e: Escala,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    val ty = AppTheme.typography
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(e.d(12)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(rotulo, style = ty.titleLarge.tam(e, 26), color = colorRotulo, maxLines = 1)
        // Weighted, so it is measured after the unweighted label. A long value is cut with an
        // ellipsis while the label keeps its full width.
        AppText(
            valor,
            modifier = Modifier.weight(1f),
            style = ty.titleLarge.tam(e, 28),
            color = colorValor, fontWeight = FontWeight.SemiBold, maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Total row: label takes the remaining width, value sits at the end.
@Composable
private fun FilaTotal(rotulo: String, valor: String, colorRotulo: Color, colorValor: Color, e: Escala) {
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted and without maxLines, so the value is measured first and keeps its width. A
        // long label wraps onto more lines instead of squeezing the total.
        AppText(
            rotulo,
            style = ty.titleLarge.tam(e, 30),
            color = colorRotulo,
            modifier = Modifier.weight(1f),
        )
        // The weighted label fills the gap, so this ends up flush at the end even with
        // Arrangement.Start.
        AppText(
            valor,
            style = ty.titleLarge.tam(e, 34),
            color = colorValor, fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
    }
}
