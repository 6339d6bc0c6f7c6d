package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getFotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoTextoSobreVelo
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoVelo
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoVeloSuave
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Carrusel de fotos: el hover revela las flechas y tocar una imagen la abre grande
// en un cuadro modal. Al entrar a un producto nuevo el carrusel vuelve a la foto
// principal.
//
// Los colores de las imágenes salen de SemanticColors.kt (getFotoProductoFondo,
// getFotoVelo, getFotoTextoSobreVelo…): este archivo no declara Color(...) propios.


/**
 * Carrusel de TODAS las fotos del producto: la principal primero y, detrás, las
 * adicionales en su orden. Con más de una foto se auto desliza, se pausa al pasar
 * el cursor o al abrir una foto, muestra puntos y, al pasar el cursor por encima,
 * flechas para recorrerlas. Tocar una imagen la abre en un cuadro modal (visor).
 * Al entrar a otro producto (cambia [productoId]) vuelve a la foto principal.
 */
@Composable
fun ProductoFotosCarrusel(
    productoId: Long,
    nombre: String,
    principalUrl: String?,
    fotos: List<ProductoImagenResponse>,
    modifier: Modifier = Modifier,
    principalCaption: String? = null,
) {
    val c = AppTheme.colorScheme
    /**
     * The list always has at least one entry, because the main photo is added even when its url is
     * null, so the pager never has zero pages and index 0 is always the main photo.
     */
    val lista: List<FotoCarrusel> = remember(principalUrl, fotos, principalCaption) {
        buildList {
            add(FotoCarrusel(principalUrl, principalCaption, principal = true))
            fotos.forEach { add(FotoCarrusel(it.url, it.descripcion, principal = false)) }
        }
    }
    val pager = rememberPagerState(pageCount = { lista.size })
    val scope = rememberCoroutineScope()
    val hover = remember { MutableInteractionSource() }
    val hovered by hover.collectIsHoveredAsState()
    /**
     * -1 means closed; any other value is the page that was tapped, which the viewer opens on.
     */
    var visorIndex by remember { mutableStateOf(-1) } // >=0 => el cuadro modal de la foto está abierto
    /**
     * rememberUpdatedState lets the long-running loop below read the current pause flag on every
     * tick without being restarted whenever hover or the viewer changes.
     */
    val pausado by rememberUpdatedState(hovered || visorIndex >= 0)

    // Al cambiar de producto arranca siempre en la principal, sin animar.
    LaunchedEffect(productoId) {
        // Keyed on productoId, so recompositions of the same product keep the current page. The
        // guard skips a redundant scroll when already on page 0.
        if (pager.currentPage != 0) pager.scrollToPage(0)
    }

    // Auto deslizado que ping-pongea. Solo con >1 foto y mientras no esté en hover
    // ni con el visor abierto.
    if (lista.size > 1) {
        // Keyed only on the photo count, so the loop restarts (and the direction goes back to
        // forward) only when that count changes, not on hover or page changes.
        LaunchedEffect(lista.size) {
            var direccion = 1
            while (true) {
                delay(3500)
                // The tick still fires every 3500 ms while paused or while the user drags; it just
                // does nothing, so after unpausing the next move waits for the next tick.
                if (!pausado && !pager.isScrollInProgress) {
                    val actual = pager.currentPage
                    // Ping-pong: with 3 photos the pages go 0→1→2→1→0→1… At the last index the
                    // direction flips to -1, at 0 it flips to 1, and in between it keeps the
                    // previous one.
                    direccion = when {
                        actual >= lista.lastIndex -> -1
                        actual <= 0 -> 1
                        else -> direccion
                    }
                    // coerceIn keeps the target inside 0..lastIndex even if the page count shrank
                    // between the read and the scroll.
                    val destino = (actual + direccion).coerceIn(0, lista.lastIndex)
                    pager.animateScrollToPage(
                        destino,
                        animationSpec = tween(700, easing = FastOutSlowInEasing),
                    )
                }
            }
        }
    }

    /**
     * hoverable sits on the outer Box, so hovering over the arrows or dots also counts as hover
     * and keeps the auto slide paused.
     */
    Box(modifier = modifier.background(getFotoProductoFondo(c)).hoverable(hover), contentAlignment = Alignment.TopStart) {
        HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
            val f = lista[page]
            // clickable cubre toda la página; si no hay foto en esta página queda inerte.
            Box(modifier = Modifier
                .fillMaxSize()
                .clickable(enabled = f.url != null) { visorIndex = page }
                .desktopPointer(f.url != null), contentAlignment = Alignment.TopStart) {
                // La principal usa la miniatura como placeholder mientras llega la FULL.
                FotoProducto(
                    url = f.url,
                    descripcion = f.descripcion ?: nombre,
                    variante = VarianteImagen.FULL,
                    placeholder = if (f.principal) VarianteImagen.THUMB else null,
                    modifier = Modifier.fillMaxSize(),
                )
                // Blank captions draw no chip. A null description falls back to the product name
                // only as the image's content description.
                f.descripcion?.takeIf { it.isNotBlank() }?.let { text ->
                    CaptionChip(text, Modifier.align(Alignment.BottomStart).padding(10.dp))
                }
            }
        }

        if (lista.size > 1) {
            // The target comes from currentPage at click time; the scroll runs in this
            // composable's scope.
            FlechasCarrusel(pager, hovered) { destino -> scope.launch { pager.animateScrollToPage(destino) } }
            Puntos(lista.size, pager.currentPage, Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp))
        }
    }

    // Cuadro modal con la imagen en tamaño completo.
    if (visorIndex >= 0) {
        // Closing sets the index back to -1, which also lifts the pause.
        VisorFotos(lista, visorIndex, nombre) { visorIndex = -1 }
    }
}

/**
 * Foto de producto: imagen a aspecto nativo (Fit, sin recortar ni deformar) sobre
 * el fondo ya pintado por quien la contiene. Sin imagen se ve el ícono "sin imagen".
 */
@Composable
private fun FotoProducto(
    url: String?,
    descripcion: String?,
    variante: VarianteImagen,
    placeholder: VarianteImagen?,
    modifier: Modifier,
) {
    // Fit keeps the whole image and its aspect ratio, so empty bands show the background painted
    // by the container.
    AppImagenRemota(
        url = url,
        modifier = modifier,
        contentDescription = descripcion,
        variante = variante,
        placeholder = placeholder,
        contentScale = ContentScale.Fit,
        respaldo = { SinImagen() },
    )
}
@Composable
private fun SinImagen() {
    val c = AppTheme.colorScheme
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Decorative icon with no content description; the text below already says there is no
        // image.
        AppIcon(AppIcons.imageNotSupported, null, modifier = Modifier.size(48.dp), tint = c.onSurfaceVariant.copy(alpha = 0.35f))
        AppText(text = "Sin imagen", textColor = c.onSurfaceVariant.copy(alpha = 0.6f), textStyle = AppTheme.typography.labelMedium)
    }
}

/** Leyenda corta de la foto sobre un velo legible. */
@Composable
private fun CaptionChip(texto: String, modifier: Modifier = Modifier) {
    val c = AppTheme.colorScheme
    AppText(
        text = texto,
        modifier = modifier.clip(AppTheme.shapes.large).background(c.fotoVelo).padding(horizontal = Dimens.spaceMedium, vertical = 4.dp),
        textColor = c.fotoTextoSobreVelo,
        textStyle = AppTheme.typography.labelMedium,
        maxLines = 1,
    )
}

/** Puntitos de página; el de la foto visible resalta. */
@Composable
private fun Puntos(total: Int, actual: Int, modifier: Modifier = Modifier) {
    val c = AppTheme.colorScheme
    Row(
        modifier = modifier.clip(CircleShape).background(c.fotoVeloSuave).padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One dot per page; the callers only draw them when there is more than one photo.
        repeat(total) { i ->
            val on = i == actual
            Box(
                Modifier.size(if (on) 8.dp else 6.dp).clip(CircleShape)
                    .background(if (on) c.fotoTextoSobreVelo else c.fotoTextoSobreVelo.copy(alpha = 0.45f)),
            )
        }
    }
}

/** Flechas de retroceso/avance, solo con [visibles] y cuando hay foto a ese lado. */
@Composable
private fun BoxScope.FlechasCarrusel(pager: PagerState, visibles: Boolean, onMover: (Int) -> Unit) {
    // Hidden arrows draw nothing. The viewer always passes true.
    if (!visibles) return
    val c = AppTheme.colorScheme
    // Each arrow only appears when there is a photo on that side; there is no wrap-around.
    if (pager.currentPage > 0) {
        Box(
            Modifier.align(Alignment.CenterStart).padding(start = Dimens.spaceSmall).clip(CircleShape).background(c.fotoVelo),
            contentAlignment = Alignment.TopStart,
        ) {
            AppIconButton(onClick = { onMover(pager.currentPage - 1) }, iconContent = {
                AppIcon(AppIcons.chevronLeft, "Foto anterior", tint = c.fotoTextoSobreVelo)
            })
        }
    }
    if (pager.currentPage < pager.pageCount - 1) {
        Box(
            Modifier.align(Alignment.CenterEnd).padding(end = Dimens.spaceSmall).clip(CircleShape).background(c.fotoVelo),
            contentAlignment = Alignment.TopStart,
        ) {
            AppIconButton(onClick = { onMover(pager.currentPage + 1) }, iconContent = {
                AppIcon(AppIcons.chevronRight, "Foto siguiente", tint = c.fotoTextoSobreVelo)
            })
        }
    }
}

/**
 * Visor de una foto (modal): la imagen a tamaño completo + su leyenda. Si hay más
 * fotos se recorren con flechas, teclado o swipe.
 */
@Composable
private fun VisorFotos(lista: List<FotoCarrusel>, inicial: Int, nombre: String, onDismiss: () -> Unit) {
    val c = AppTheme.colorScheme
    // The viewer has its own pager that starts on the tapped page. Moving through photos here does
    // not move the carousel behind it.
    val pagerVisor = rememberPagerState(initialPage = inicial) { lista.size }
    val scope = rememberCoroutineScope()
    // Pide el foco al abrir para que las flechas del teclado funcionen desde el arranque.
    val visorFocus = remember { FocusRequester() }
    // requestFocus throws if the requester is not attached yet; runCatching keeps that from
    // crashing the dialog, and the keyboard arrows then need focus from elsewhere.
    LaunchedEffect(Unit) { runCatching { visorFocus.requestFocus() } }
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.productoVisorWidth) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.3f) // cuadro amplio; la imagen entra entera (Fit)
                .background(getFotoProductoFondo(c))
                // Flechas del teclado: foto anterior / siguiente.
                .onPreviewKeyEvent { evento ->
                    if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (evento.key) {
                        Key.DirectionLeft -> {
                            if (pagerVisor.currentPage > 0) {
                                scope.launch { pagerVisor.animateScrollToPage(pagerVisor.currentPage - 1) }
                            }
                            // Left is consumed even on the first photo so the key does not reach
                            // other handlers. Keys other than the arrows pass through.
                            true
                        }
                        Key.DirectionRight -> {
                            // No wrap-around: the right arrow does nothing on the last photo.
                            if (pagerVisor.currentPage < lista.lastIndex) {
                                scope.launch { pagerVisor.animateScrollToPage(pagerVisor.currentPage + 1) }
                            }
                            true
                        }
                        else -> false
                    }
                }
                .focusRequester(visorFocus)
                .focusable(),
            contentAlignment = Alignment.TopStart,
        ) {
            HorizontalPager(state = pagerVisor, modifier = Modifier.fillMaxSize()) { page ->
                FotoProducto(
                    url = lista[page].url,
                    descripcion = lista[page].descripcion ?: nombre,
                    variante = VarianteImagen.FULL,
                    placeholder = if (lista[page].principal) VarianteImagen.THUMB else null,
                    modifier = Modifier.fillMaxSize().padding(Dimens.spaceLarge),
                )
            }

            // The caption follows currentPage, so it switches partway through a swipe rather than
            // at its end.
            lista[pagerVisor.currentPage].descripcion?.takeIf { it.isNotBlank() }?.let { text ->
                CaptionChip(text, Modifier.align(Alignment.BottomStart).padding(Dimens.spaceLarge))
            }

            if (lista.size > 1) {
                FlechasCarrusel(pagerVisor, visibles = true) { destino ->
                    scope.launch { pagerVisor.animateScrollToPage(destino) }
                }
                Puntos(lista.size, pagerVisor.currentPage, Modifier.align(Alignment.BottomCenter).padding(bottom = Dimens.spaceLarge))
            }

            // Cerrar.
            Box(
                Modifier.align(Alignment.TopEnd).padding(Dimens.spaceMedium).clip(CircleShape).background(c.fotoVelo),
                contentAlignment = Alignment.TopStart,
            ) {
                // Uses the same onDismiss as the dialog, so both ways of closing reset the
                // carousel the same way.
                AppIconButton(onClick = onDismiss, iconContent = {
                    AppIcon(AppIcons.close, "Cerrar", tint = c.fotoTextoSobreVelo)
                })
            }
        }
    }
}
