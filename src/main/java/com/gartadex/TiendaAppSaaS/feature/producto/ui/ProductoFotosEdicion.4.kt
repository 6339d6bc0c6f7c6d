package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun FotosEdicionContenido(
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    callbacks: FotosCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val p = data.producto
    // Only the photos loaded for this product count; otherwise the slots start empty.
    val fotos = if (state.fotosProductoId == p.id) state.fotos else emptyList()
    // Gallery photos keyed by their slot. If two share an orden, the later one wins and the other
    // is not shown.
    val porOrden = fotos.associateBy { it.orden }
    // Slots are locked while the photo list is loading or an upload is running.
    val ocupado = state.fotosOcupado || state.subiendoFoto
    // Photo waiting for delete confirmation. Null means the dialog is hidden.
    var aEliminar by remember { mutableStateOf<ProductoImagenResponse?>(null) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            "Hasta 4 fotos: la principal, que se ve en listados y ventas, y 3 de galería. Elige un archivo, pega una imagen copiada o arrástrala sobre un espacio. Se convierten a WebP antes de subirse.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )
        if (!origenImagenDisponible) {
            AppText("Esta versión no puede elegir imágenes del equipo.", color = cs.error, style = AppTheme.typography.bodySmall)
        }
        AppText("Principal", color = cs.primary, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
        // The main image comes from the product detail, not from the gallery list.
        EspacioFoto(
            url = data.urlImagenFull,
            titulo = "Principal",
            destino = DestinoFoto.Principal,
            ocupado = ocupado,
            callbacks = callbacks,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
            nombreProducto = p.nombre,
        )
        AppText("Galería", color = cs.primary, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
        (1..3).forEach { orden ->
            val foto = porOrden[orden]
            // An empty slot uploads a new gallery photo at this same orden.
            if (foto == null) {
                EspacioFoto(
                    url = null,
                    titulo = "Espacio $orden",
                    destino = DestinoFoto.NuevaGaleria(orden),
                    ocupado = ocupado,
                    callbacks = callbacks,
                    modifier = Modifier.fillMaxWidth().height(120.dp),
                    nombreProducto = p.nombre,
                )
            } else {
                val f = foto
                // A photo can move only into an empty neighbouring slot. With photos at 1 and 3,
                // the one at 3 can go up to 2 but not down, and the one at 1 can go down to 2 but
                // not up. The delete callback is remembered per photo, so it is rebuilt only when
                // that photo changes.
                FotoGaleria(
                    foto = f,
                    orden = orden,
                    puedeSubir = orden > 1 && porOrden[orden - 1] == null,
                    puedeBajar = orden < 3 && porOrden[orden + 1] == null,
                    ocupado = ocupado,
                    callbacks = callbacks,
                    nombreProducto = p.nombre,
                    onPedirEliminar = remember(f) { { aEliminar = f } },
                )
            }
        }
    }

    // Dismissing the dialog clears the pending photo without deleting it.
    aEliminar?.let { foto ->
        AppDialog(onDismiss = { aEliminar = null }, maxWidth = 400.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                AppText("¿Eliminar esta foto? No se puede deshacer.", color = cs.onSurface)
                TextButton(
                    onClick = {
                        callbacks.onEliminarFoto(foto.id)
                        aEliminar = null
                    },
                ) {
                    AppText("Eliminar", color = cs.error)
                }
            }
        }
    }
}
