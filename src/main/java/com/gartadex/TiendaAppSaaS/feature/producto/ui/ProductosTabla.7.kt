package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/**
 * Ítems de la galería de productos, identificados por el id del producto.
 */
private fun LazyGridScope.productosGaleriaItems(
    items: List<ProductoListadoUiResponse>,
    selectedId: Long?,
    mostrarCostos: Boolean,
    foco: MutableState<Int>,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    focoGrilla: FocusRequester,
) {
    // Keys must be unique ids, since duplicate keys make the lazy grid throw. The shared
    // FocusRequester is attached only to the card at the stored index, so focus returns to the
    // last clicked position, not to the same product after the list changes.
    itemsIndexed(items, key = { _, p -> p.id }) { index, producto ->
        ProductoGridCard(
            item = producto,
            seleccionado = producto.id == selectedId,
            mostrarCostos = mostrarCostos,
            onClick = {
                foco.value = index
                onItemClick(producto)
            },
            modifier = if (foco.value == index) Modifier.focusRequester(focoGrilla) else Modifier,
        )
    }
}

/**
 * Contenido de la imagen de un card de producto: imagen remota que rellena el área,
 * badge "Inact." arriba a la derecha para productos inactivos y cinta diagonal "NUEVO"
 * arriba a la izquierda para productos nuevos.
 */
@Composable
private fun BoxWithConstraintsScope.productoGridCardContent(
    item: ProductoListadoUiResponse,
    cs: ColorScheme,
    ty: Typography,
) {

    // This is the width in dp as a Float, used for the ribbon sizes below.
    val ancho = maxWidth.value

    // Imagen (rellena el card completo).
    val (urlImagen, varianteImagen) = item.imagenListado()
    // THUMB is a fallback only when the requested variant is FULL. Fit keeps the whole image
    // visible.
    AppImagenRemota(
        url = urlImagen,
        contentDescription = item.nombre,
        modifier = Modifier.Companion.fillMaxSize(),
        variante = varianteImagen,
        varianteFallback = if (varianteImagen == VarianteImagen.FULL) VarianteImagen.THUMB else null,
        contentScale = ContentScale.Companion.Fit,
        placeholderContent = {
            AppIcon(
                icon = AppIcons.inventory2,
                contentDescription = null,
                modifier = Modifier.Companion.size(32.dp),
                tint = cs.onSurfaceVariant.copy(alpha = 0.35f),
            )
        },
    )

    // Badge Inactivo — no aparece para productos activos.
    if (!item.estado) {
        // Modifier order matters here. The first padding is outer margin, the clip and background
        // shape the badge, and the last padding is inner spacing.
        AppText(
            text = "Inact.",
            modifier = Modifier.Companion.align(Alignment.Companion.TopEnd)
                .padding(4.dp)
                .clip(AppTheme.shapes.small)
                .background(cs.errorContainer)
                .padding(horizontal = 4.dp, vertical = 1.dp),
            style = ty.labelSmall,
            color = cs.onErrorContainer,
            maxLines = 1,
        )
    }

    // Producto nuevo: cinta diagonal en la esquina superior-izquierda.
    // Fondo color primario + texto onPrimary + rotación de -45°.
    // Tamaños en % del ancho del BoxWithConstraintsScope: se adapta al tamaño real del card.
    if (item.esNuevo) {
        // Proportions scale with the card. At 100dp the strip is 94dp wide and shifted -36.5dp in
        // x and 4.7dp in y, then rotated -45° about its own center so it crosses the top-left
        // corner.
        Box(
            modifier = Modifier.Companion
                .align(Alignment.Companion.TopStart)
                .width((ancho * 0.94f).dp)
                .offset(x = (-ancho * 0.365f).dp, y = (ancho * 0.047f).dp)
                .rotate(-45f)
                .background(cs.primary)
                .padding(vertical = 3.dp),
            contentAlignment = Alignment.Companion.Center,
        ) {
            // The font follows the width but is clamped. 100dp gives 4.7, raised to 6sp, and
            // anything from about 192dp up stays at 9sp.
            AppText(
                text = "NUEVO",
                style = ty.labelSmall.copy(
                    fontSize = (ancho * 0.047f).coerceIn(6f, 9f).sp,
                ),
                fontWeight = FontWeight.Bold,
                color = cs.onPrimary,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}
