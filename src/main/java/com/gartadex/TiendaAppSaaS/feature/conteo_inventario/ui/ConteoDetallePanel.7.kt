package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlin.time.Clock
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast

// Aviso mostrado mientras se revisa si una siembra enviada sin confirmación llegó a completarse.
@Composable
private fun VerificandoSiembraBanner(enviadaEn: Long?) {
    val cs = AppTheme.colorScheme
    // Tic de 1s para que la etiqueta "hace X" progrese mientras se verifica.
    val ahora = remember { mutableStateOf(Clock.System.now().toEpochMilliseconds()) }
    // Keyed on enviadaEn, so a new send time restarts the tick loop. The loop is cancelled when
    // the banner leaves composition, and it still ticks when enviadaEn is null.
    LaunchedEffect(enviadaEn) {
        while (true) {
            delay(1000)
            ahora.value = Clock.System.now().toEpochMilliseconds()
        }
    }
    // With no send time there is no label, and the shorter message without the "don't press
    // Sembrar" warning is shown.
    val transcurrido = enviadaEn?.let { etiquetaTranscurrido(ahora.value - it) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant)
            .padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppCircularProgressIndicator(Modifier.size(20.dp), strokeWidth = Dimens.progressStroke)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(
                text = "Verificando la siembra",
                style = AppTheme.typography.labelMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            AppText(
                text = if (transcurrido != null) {
                    "Se envió hace $transcurrido y no llegó la confirmación. " +
                        "Estamos revisando si se completó. No vuelvas a presionar Sembrar."
                } else {
                    "Se envió y no llegó la confirmación. Estamos revisando si se completó."
                },
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
        }
    }
}

private fun etiquetaTranscurrido(ms: Long): String {
    // Integer division truncates, and a negative difference (start time later than the current
    // clock) clamps to 0 s. For example, 59_999 ms gives "59 s" and 125_000 ms gives "2 min".
    val segundos = (ms / 1000).coerceAtLeast(0)
    return if (segundos < 60) "$segundos s" else "${segundos / 60} min"
}
