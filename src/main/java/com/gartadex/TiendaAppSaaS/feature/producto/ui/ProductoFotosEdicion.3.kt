package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui.rememberBuscarImagenCarpetasLauncher
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Devuelve una acción que guarda el destino de la foto elegido y abre el
 * buscador de imágenes en carpetas; los bytes recibidos se entregan a [callbacks].
 */
@Composable
private fun rememberBuscarEnCarpetas(callbacks: FotosCallbacks, nombreProducto: String): (DestinoFoto) -> Unit {
    // The launcher callback outlives this composition, so it reads callbacks through this holder
    // to reach the latest value rather than the first one.
    val cb = rememberUpdatedState(callbacks)
    // Remembered so the chosen destination survives recompositions while the picker is open; null
    // until one is chosen.
    val destino = remember { mutableStateOf<DestinoFoto?>(null) }
    val abrir = rememberBuscarImagenCarpetasLauncher(
        nombreProducto = { nombreProducto },
        onImagenBytes = { bytes -> onArchivoElegido(destino, cb, bytes) },
    )
    return { d -> onDestinoElegido(abrir, destino, d) }
}

/** Botón con icono y tooltip. */
@Composable
private fun BotonFoto(icono: ImageVector, texto: String, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    AppTooltip(texto = texto) {
        botonFotoContenido(onClick = onClick, cs = cs, icono = icono, texto = texto)
    }
}

/** Panel de fotos: encabezado con botón de volver y contenido desplazable. */
@Composable
fun FotosPanel(data: ProductoDetailCompleteFull, state: ProductoUiState, callbacks: FotosCallbacks, onVolver: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        EncabezadoPanel("Fotos", data.producto.nombre, onVolver)
        // weight(1f) gives the content only the height left below the header, which bounds
        // verticalScroll; padding placed after the scroll is applied inside the scrolled content,
        // so it moves with it.
        FotosEdicionContenido(data, state, callbacks,
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium))
    }
}
