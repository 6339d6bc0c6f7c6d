/*
 * Shows a remote image through Coil inside a Box, drawing the fallback composable when the URL is
 * null or blank and also behind the image until it loads. Cache keys are built from the variant
 * key and the file name, so the same file reached through different query strings shares one
 * memory cache entry.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest

private fun nombreArchivo(url: String): String =
    url.substringBefore('?').substringAfterLast('/')

// Memory cache key: variant key plus the file name without query string.
private fun claveMemoria(url: String, variante: VarianteImagen): String =
    "${variante.clave}:${nombreArchivo(url)}"

@Composable
fun AppImagenRemota(
    url: String?,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    variante: VarianteImagen = VarianteImagen.FULL,
    placeholder: VarianteImagen? = null,
    contentScale: ContentScale = ContentScale.Crop,
    respaldo: @Composable () -> Unit = {}
) {
    val direccion = url?.takeIf { it.isNotBlank() }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (direccion == null) {
            respaldo()
        } else {
            val context = LocalPlatformContext.current

            // The request is rebuilt only when the URL, variant or placeholder changes.
            val request = remember(direccion, variante, placeholder) {
                ImageRequest.Builder(context)
                    .data(direccion)
                    .memoryCacheKey(claveMemoria(direccion, variante))
                    .apply {
                        // Lets Coil show the already cached image of the placeholder variant for
                        // the same file while this one loads.
                        placeholder?.let {
                            placeholderMemoryCacheKey(claveMemoria(direccion, it))
                        }
                    }
                    .build()
            }

            // Keyed by URL, so a new address shows the fallback again.
            var cargada by remember(direccion) { mutableStateOf(false) }

            // The fallback stays visible until the image has loaded successfully.
            if (!cargada) {
                respaldo()
            }

            // The state callback sets the flag to true only on Success, so the Loading and Error
            // states bring the fallback back.
            AsyncImage(
                model = request,
                contentDescription = contentDescription,
                modifier = Modifier.matchParentSize(),
                onState = { state -> cargada = state is AsyncImagePainter.State.Success },
                contentScale = contentScale
            )
        }
    }
}
