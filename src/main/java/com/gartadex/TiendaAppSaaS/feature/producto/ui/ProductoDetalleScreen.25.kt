package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.soltarImagen
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse

// Contenido de la tarjeta principal de la ficha del producto: carrusel de fotos,
// fila de la esquina superior izquierda, acciones de foto y botón de descarga.
@Composable
private fun fichaProductoContenido(
    p: ProductoDetalleBasicoResponse,
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    cs: ColorScheme,
    fotos: FotosCallbacks?,
    modifier: Modifier,
) {
    // Hover sobre la tarjeta y estado de arrastre de una imagen encima de ella.
    val interaccion = remember { MutableInteractionSource() }
    // Hover is reported only because hoverable below uses this same source.
    val enHover by interaccion.collectIsHoveredAsState()
    // This changes only through the drop callback, so it stays false when fotos is null.
    var arrastrando by remember { mutableStateOf(false) }

    // Destino para soltar imágenes (solo con callbacks de fotos; deshabilitado mientras se sube una).
    Box(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .hoverable(interactionSource = interaccion)
            .then(
                if (fotos != null) {
                    // Drops are refused during an upload, so a second image can't start while one
                    // is in progress. If alCargarFoto is null, a dropped image is ignored.
                    Modifier.soltarImagen(
                        habilitado = !state.subiendoFoto,
                        alCambiarArrastre = { valor -> arrastrando = valor },
                        alSoltarBytes = { bytes -> fotos.alCargarFoto?.invoke(bytes) },
                    )
                } else {
                    // The plain Modifier leaves the chain unchanged when there are no photo
                    // callbacks.
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Carrusel de imágenes del producto; las fotos solo cuentan si son de este producto.
        ProductoFotosCarrusel(
            productoId = p.id,
            productoNombre = p.nombre,
            urlImagenFull = data.urlImagenFull,
            fotos = state.fotos.takeIf { state.fotosProductoId == p.id }.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            descripcionPrincipal = "Principal",
        )

        // Fila envolvente en la esquina superior izquierda.
        FlowRow(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Passes the FlowRow scope as the receiver for the row's children.
            fichaProductoFilaFotos(p, cs, this)
        }

        // Acciones sobre la foto, visibles con hover y sin subida en curso.
        if (fotos != null) {
            // A null or blank URL counts as no photo.
            val tieneFoto = !data.urlImagenFull.isNullOrBlank()
            // Hover alone is not enough; the overlay stays hidden while subiendoFoto is true.
            val mostrarOverlay = enHover && !state.subiendoFoto
            FotoFichaAcciones(
                tieneFoto = tieneFoto,
                mostrarOverlay = mostrarOverlay,
                arrastrando = arrastrando,
                fotos = fotos,
                nombreProducto = p.nombre,
            )
        }

        // URLs no vacías de la imagen principal, su miniatura y las fotos del producto.
        val fotosDescargables = remember(data.urlImagenFull, data.urlImagenThumb, state.fotos, state.fotosProductoId) {
            // Blank URLs are dropped and order is kept: main image, thumbnail, then product
            // photos. Photos are used only when fotosProductoId matches p.id. For example, full
            // "a.jpg", blank thumb and one photo "b.jpg" of this product give ["a.jpg", "b.jpg"].
            listOfNotNull(data.urlImagenFull, data.urlImagenThumb).filter { it.isNotBlank() } +
                state.fotos.takeIf { state.fotosProductoId == p.id }.orEmpty()
                    .mapNotNull { f -> f.url?.takeIf { it.isNotBlank() } }
        }
        // Botón de descarga en la esquina superior derecha.
        DescargarFotosBoton(
            fotosDescargables,
            Modifier
                .align(Alignment.TopEnd)
                .padding(Dimens.spaceSmall),
        )
    }
}
