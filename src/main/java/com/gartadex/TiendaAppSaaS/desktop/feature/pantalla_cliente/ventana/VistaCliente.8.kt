package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.coroutines.delay

// Closing "thank you" screen: a centred column with the message, a short pause,
// and then a fade-in of the surface.
@Composable
private fun Completada(estado: EstadoPantalla, e: Escala) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    val pago = estado.pago

    // Hace aparecer el contenido suave tras una pequeña pausa
    val aparece = remember { Animatable(0f) }
    // Keyed on Unit, this runs once per entry into composition. The 300 ms pause plus 400 ms tween
    // brings the surface in 700 ms after the message.
    LaunchedEffect(Unit) {
        delay(300); aparece.animateTo(1f, tween(400))
    }

    Column(
        Modifier.fillMaxSize().fondoMarca().padding(e.d(60)),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CheckAnimado(e)
        Spacer(Modifier.height(e.d(32)))
        // Allows the large heading to wrap, but to two lines at most.
        AppText("¡Gracias por su compra!", style = ty.displayLarge.tam(e, 76), color = cs.onSurface, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Spacer(Modifier.height(e.d(12)))
        AppText("Vuelva pronto", style = ty.headlineMedium.tam(e, 36), color = cs.onSurfaceVariant)

        Spacer(Modifier.height(e.d(44)))
        AppSurface(
            modifier = Modifier
                .width(e.d(760))
                .graphicsLayer {
                    // Reading aparece.value inside the graphicsLayer block means each animation
                    // frame only redraws the layer instead of recomposing the column.
                    alpha = aparece.value
                    // Scale grows with the fade from 0.96 to 1.0; at aparece 0.5 it is 0.98. X and
                    // Y share the formula so the surface keeps its proportions.
                    scaleX = 0.96f + 0.04f * aparece.value
                    scaleY = 0.96f + 0.04f * aparece.value
                },
            shape = AppTheme.shapes.large,
            color = cs.surface
        ) { completadaContenido(e, estado, pago, ty, cs) }
    }
}
