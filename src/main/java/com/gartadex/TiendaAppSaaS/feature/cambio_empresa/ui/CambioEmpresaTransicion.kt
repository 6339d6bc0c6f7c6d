package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import kotlinx.coroutines.delay

private const val DURACION_DESVANECER_MS = 200
private const val TOPE_VELO_MS = 8000L

/**
 * Velo a pantalla completa que tapa el cambio de empresa con el color de la nueva marca.
 *
 * Se desvanece cuando [listo] pasa a true y entonces llama a [onTerminada]. Pasado [TOPE_VELO_MS]
 * se llama a [onTerminada] igualmente.
 *
 * El fondo es `colorScheme.primary` del tema construido con [colorSeed] y [themeMode].
 */
@Composable
fun CambioEmpresaTransicion(
    colorSeed: String?,
    themeMode: ThemeMode,
    listo: Boolean,
    onTerminada: () -> Unit,
) {
    // Starts fully opaque. Remembered, so recomposition keeps the current fade value.
    val alfa = remember { Animatable(1f) }

    // Keyed on listo, so a change cancels any fade in progress. If listo goes back to false, alfa
    // stays wherever it stopped.
    LaunchedEffect(listo) {
        if (!listo) return@LaunchedEffect
        // Dos frames antes de empezar el fundido.
        withFrameNanos { }
        withFrameNanos { }
        // Fades from the current alfa to 0 in 200 ms. onTerminada below runs only if this finishes
        // without being cancelled.
        alfa.animateTo(0f, tween(DURACION_DESVANECER_MS))
        onTerminada()
    }
    // Tope: pasado TOPE_VELO_MS se llama a onTerminada aunque listo no llegue a true.
    LaunchedEffect(Unit) {
        // Counts from first composition and ignores listo. If the fade already ended and this is
        // still composed, onTerminada runs again.
        delay(TOPE_VELO_MS)
        onTerminada()
    }

    TiendaAppSaaSTheme(themeMode = themeMode, colorSeed = colorSeed) {
        // El clickable con `indication = null` absorbe los toques para que no lleguen a lo que hay debajo.
        val source = remember { MutableInteractionSource() }
        // Even at alfa 0 the box keeps absorbing touches for as long as it stays composed.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(alfa.value)
                .background(AppTheme.colorScheme.primary)
                .clickable(interactionSource = source, indication = null) { },
        )
    }
}
