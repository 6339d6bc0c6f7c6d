package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.compose.LocalPlatformContext

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.imagen.hayCacheEnDisco
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Botón para guardar las fotos del producto en este equipo.
 * Solo aparece si hay caché de imágenes en disco y hay fotos: en otro caso no se
 * muestra.
 */
@Composable
fun DescargarFotosBoton(
    urls: List<String>,
    modifier: Modifier = Modifier,
) {
    val context = LocalPlatformContext.current
    // Returning here skips every remember below, so if the button reappears its state starts
    // fresh.
    if (urls.isEmpty() || !hayCacheEnDisco(context)) return
    val cs = AppTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Un solo botón que informa todo el proceso mostrando su estado:
    // descubriendo (neutro, no parpadea mientras resuelve) → descargando (spinner)
    // → guardadas (color primario permanente) / fallo (error, tocar reintenta).
    val guardadas = remember(urls) { mutableStateOf(false) }
    // Runs once per url list without touching descargando, so there is no spinner, and a false
    // result leaves the neutral icon rather than the error state. A tap during this pass is not
    // blocked.
    LaunchedEffect(urls) {
        guardadas.value = withContext(Dispatchers.Default) {
            descargarFotos(context, urls)
        }
    }
    val descargando = remember(urls) { mutableStateOf(false) }
    val fallo = remember(urls) { mutableStateOf(false) }
    // Order sets precedence: downloading wins over saved, and saved wins over failure. Once
    // guardadas is true, a later failed tap still reads as saved.
    val texto = when {
        descargando.value -> "Descargando al equipo..."
        guardadas.value -> "Fotos guardadas en este equipo"
        fallo.value -> "No se pudieron descargar. Toca para reintentar"
        else -> "Descargar fotos a este equipo"
    }
    Box(modifier = modifier) {
        AppTooltip(text = texto) {
            IconButton(
                onClick = {
                    if (descargando.value) return@IconButton
                    fallo.value = false
                    descargando.value = true
                    scope.launch {
                        // Keeps descargarFotos off the main thread; the flags are updated back on
                        // the composition scope.
                        val ok = withContext(Dispatchers.Default) {
                            descargarFotos(context, urls)
                        }
                        descargando.value = false
                        if (ok) guardadas.value = true else fallo.value = true
                    }
                },
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        when {
                            // No case for descargando: the background keeps the saved colour or
                            // falls back to surfaceVariant.
                            guardadas.value -> cs.primary
                            fallo.value -> cs.error
                            else -> cs.surfaceVariant
                        },
                        CircleShape,
                    ),
            ) {
                when {
                    descargando.value -> CircularProgressIndicator(
                        color = cs.primary,
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                    guardadas.value -> Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = texto,
                        tint = cs.onPrimary,
                    )
                    fallo.value -> Icon(
                        Icons.Filled.ErrorOutline,
                        contentDescription = texto,
                        tint = cs.onError,
                    )
                    else -> Icon(
                        Icons.Filled.FileDownload,
                        contentDescription = texto,
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
