package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.coroutines.delay

/** Fila de resumen: rótulo y valor; la fila destacada usa color de acento. */
@Composable
private fun FilaResumen(rotulo: String, valor: String, e: Escala, destacado: Boolean) {
    val cs = AppTheme.colorScheme
    val t = AppTheme.typography
    // Pulso (escala arriba y vuelta) tras aparecer la fila destacada.
    val pulso = remember { Animatable(1f) }
    if (destacado) {
        // Keyed on Unit, so recompositions don't restart it. It runs once each time the row enters
        // the destacado branch, and leaving that branch cancels it. The whole pulse takes 900 +
        // 180 + 280 = 1360 ms.
        LaunchedEffect(Unit) {
            delay(900)
            pulso.animateTo(1.12f, tween(180))
            pulso.animateTo(1f, tween(280))
        }
    }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label the leftover width, and the single-line value keeps its own
        // width at the right.
        AppText(
            text = rotulo,
            modifier = Modifier.weight(1f),
            color = if (destacado) cs.onSurface else cs.onSurfaceVariant,
            fontWeight = if (destacado) FontWeight.SemiBold else FontWeight.Normal,
            // El valor manda en el tamaño: el rótulo va por debajo de él.
            style = t.titleLarge.tam(e, if (destacado) 40 else 32),
        )
        AppText(
            text = valor,
            modifier = Modifier.graphicsLayer {
                scaleX = pulso.value
                scaleY = pulso.value
                transformOrigin = TransformOrigin.Center
            },
            color = if (destacado) cs.successGreen else cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = t.headlineLarge.tam(e, if (destacado) 64 else 40),
            maxLines = 1,
        )
    }
}
