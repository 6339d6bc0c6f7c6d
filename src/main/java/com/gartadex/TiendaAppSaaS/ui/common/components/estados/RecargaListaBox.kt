/*
 * Keeps an already loaded list on screen during a background reload and lays a small animated
 * spinner over its top center. The Box stacks content first and the indicator second, so the
 * spinner draws above the list, and the caller only toggles recargando.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator

/**
 * Contenedor de pantallas con **lista ya cargada** que indica una recarga en segundo plano.
 *
 * Renderiza SIEMPRE [content] y superpone en la parte superior-central un indicador pequeño
 * animado mientras [recargando] es `true`.
 */
@Composable
fun RecargaListaBox(
    recargando: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    Box(modifier = modifier) {
        // Content is composed whatever recargando is, so the list stays visible and keeps its
        // state while reloading.
        content()
        // Declared after content so it draws on top; fading and scaling from 0.6 lets the spinner
        // grow in and shrink out instead of popping.
        AnimatedVisibility(
            visible = recargando,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = Dimens.spaceLarge),
            enter = fadeIn() + scaleIn(initialScale = 0.6f),
            exit = fadeOut() + scaleOut(targetScale = 0.6f)
        ) {
            // A 2 dp stroke keeps the ring thin at this small size.
            AppCircularProgressIndicator(
                modifier = Modifier.size(Dimens.avatarSmall),
                strokeWidth = 2.dp
            )
        }
    }
}

@Preview
@Composable
private fun RecargaListaBoxPreview() {
    TiendaAppSaaSTheme {
        // recargando is fixed to true so the preview shows the spinner over sample content.
        RecargaListaBox(recargando = true) {
            Box(modifier = Modifier.padding(Dimens.spaceLarge)) {
                androidx.compose.material3.Text("Contenido de la lista")
            }
        }
    }
}
