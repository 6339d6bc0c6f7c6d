package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// "Cómo funciona" section: a numbered list of the steps for linking a customer screen.
@Composable
private fun ComoFunciona() { val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    // List order sets the shown numbering, so reordering these strings renumbers the steps.
    val pasos = listOf(
        "Toca Vincular. Este dispositivo muestra un código QR durante 2 minutos.",
        "Desde la pantalla del cliente escanea el QR o escribe el código manual.",
        "Listo. La pantalla queda vinculada y se reconecta sola cada vez que abras la venta.",
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        AppText("Cómo funciona", color = cs.primary, fontWeight = FontWeight.SemiBold, style = ty.labelMedium)
        pasos.forEachIndexed { i, paso ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // A fixed 22 dp box keeps every badge the same size whatever the digit.
                Box(Modifier.size(22.dp).clip(AppTheme.shapes.large).background(cs.primaryContainer), contentAlignment = Alignment.Center) {
                    // The index is zero-based, so adding one makes the first step show "1".
                    AppText((i + 1).toString(), color = cs.onPrimaryContainer, fontWeight = FontWeight.Bold, style = ty.labelSmall)
                }
                // Weight inside the Row gives the step text all width left after the badge, so
                // long steps wrap beside it instead of pushing the row wider.
                AppText(paso, modifier = Modifier.weight(1f), color = cs.onSurfaceVariant, style = ty.bodySmall)
            }
        }
        AppText("Ambos dispositivos deben estar en la misma red Wi-Fi. Solo se puede vincular una pantalla por dispositivo.",
            color = cs.onSurfaceVariant, style = ty.bodySmall)
    }
}
