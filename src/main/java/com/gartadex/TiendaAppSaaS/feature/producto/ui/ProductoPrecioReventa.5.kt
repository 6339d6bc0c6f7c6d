package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.dinero
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun MejorNivelNota(titulo: String, niveles: List<NivelReventa>) {
    val cs = AppTheme.colorScheme
    // An empty list yields no best level, so the note returns here and draws nothing. Every later
    // step can assume at least one level.
    val mejor = niveles.maxByOrNull { it.gananciaTotal } ?: return
    val peor = niveles.minByOrNull { it.gananciaTotal } ?: return
    // Never negative, since the best is the maximum. With totals 12.50 and 10.00 the note reports
    // 2.50 more. With a single level the best and worst coincide, giving 0.
    val diferencia = mejor.gananciaTotal - peor.gananciaTotal
    // Differences below one cent are treated as no difference at all.
    val texto = if (diferencia < 0.01) {
        "Partirla por cualquier nivel deja lo mismo (el redondeo no cambia el total)."
    } else {
        "A tu cliente le conviene venderla por ${mejor.nombre}: gana " +
            "${dinero(mejor.gananciaTotal)} por $titulo, " +
            "${dinero(diferencia)} m\u00e1s que vendi\u00e9ndola entera."
    }
    AppText(
        texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.successGreen.copy(alpha = 0.1f))
            .padding(Dimens.spaceMedium),
        color = cs.onSurface,
        style = AppTheme.typography.bodySmall
    )
}

@Composable
private fun CifraHero(
    modifier: Modifier,
    etiqueta: String,
    valor: String,
    derecha: Boolean = false,
    nota: String? = null
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier,
        horizontalAlignment = if (derecha) Alignment.End else Alignment.Start
    ) {
        AppText(etiqueta, color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        // merge lets the settings TNUM defines override titleLarge's and keeps titleLarge's other
        // settings.
        AppText(valor, color = cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleLarge.merge(TNUM))
        // Without a note the column holds only the label and the value.
        nota?.let {
            AppText(it, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
        }
    }
}
