/*
 * Provides a dialog that searches product photos inside folders chosen by the user and returns the
 * chosen photo as bytes. rememberBuscarImagenCarpetasLauncher owns an open flag and returns a
 * stable lambda that sets it. While the flag is set, the launcher composes the dialog. The dialog
 * reads a StateFlow from BuscadorImagenesViewModel and opens the search with the product name. It
 * renders the folder chips, a removal confirmation, a results grid with lazily loaded thumbnails
 * and a confirm button. Picking a photo or cancelling clears the flag, which removes the dialog
 * from composition.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.ImagenCarpeta
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.TextoBusquedaImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Prepara el buscador de imágenes en carpetas del equipo y devuelve la acción que lo abre. Al abrir
 * se busca con [nombreProducto]; la foto elegida llega en bytes a [onImagenBytes].
 */
@Composable
fun rememberBuscarImagenCarpetasLauncher(
    nombreProducto: () -> String,
    onImagenBytes: (ByteArray) -> Unit,
): () -> Unit {
    // The flag lives in the caller's composition. The dialog exists only while it is true.
    var abierto by remember { mutableStateOf(false) }
    // rememberUpdatedState makes the onElegida lambda, built in an earlier composition, still call
    // the newest onImagenBytes.
    val alElegir by rememberUpdatedState(onImagenBytes)
    // nombreProducto is a function, so the current name is read each time the dialog composes
    // rather than captured once.
    if (abierto) {
        BuscadorImagenesDialog(
            nombreProducto = nombreProducto(),
            onElegida = { bytes -> abierto = false; alElegir(bytes) },
            onCerrar = { abierto = false },
        )
    }
    // remember without keys returns the same lambda on every recomposition, so callers get a
    // stable action. Setting the state triggers the recomposition that shows the dialog.
    return remember { { abierto = true } }
}

/** Buscador de fotos en las carpetas guardadas: consulta, carpetas, grilla de resultados y elección. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BuscadorImagenesDialog(
    nombreProducto: String,
    onElegida: (ByteArray) -> Unit,
    onCerrar: () -> Unit,
) {
    // The fixed key makes the view model reuse the same instance for every opening within one
    // ViewModelStoreOwner. The factory runs only when no instance with that key exists yet.
    val vm: BuscadorImagenesViewModel = viewModel(key = "buscador-imagenes") { BuscadorImagenesViewModel() }
    // collectAsState recomposes the dialog on every emission of uiState.
    val state by vm.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    // Keyed on the name, the effect calls abrir when the dialog enters composition and again
    // whenever the name changes, not on every recomposition.
    LaunchedEffect(nombreProducto) { vm.abrir(nombreProducto) }
    // The dialog height is bounded to 85% of the available height. The weighted results box below
    // needs that bound to size itself.
    AppDialog(onDismissRequest = onCerrar, maxWidth = 980.dp, modifier = Modifier.fillMaxHeight(0.85f)) {
        Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Buscar imagen en mis carpetas", style = AppTheme.typography.titleLarge)
            AppTextField(
                value = state.consulta, onValueChange = vm::onConsultaChange,
                placeholder = "Nombre o código de la foto", modifier = Modifier.fillMaxWidth(),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // "Todas" appears only with more than one folder. It is selected when no folder
                // filter is set.
                if (state.carpetas.size > 1) {
                    AppChip(label = "Todas", selected = state.carpetaFiltro == null, onClick = { vm.filtrarCarpeta(null) })
                }
                // The chip label joins name and photo count and marks unavailable folders. For
                // example, name Fotos with 12 photos that is unavailable reads "Fotos (12) · no
                // disponible". Dismissing the chip only asks for removal.
                state.carpetas.forEach { c ->
                    AppChip(
                        label = "${c.nombre} (${c.totalFotos})" + if (c.disponible) "" else " · no disponible",
                        selected = state.carpetaFiltro == c.ruta,
                        onClick = { vm.filtrarCarpeta(c.ruta) },
                        onDismiss = { vm.pedirQuitarCarpeta(c) },
                    )
                }
                AppTextButton(onClick = { vm.agregarCarpeta() }) { AppText("Agregar carpeta") }
            }
            // The confirmation row shows while a folder is pending removal. Cancelar clears the
            // request with null, and Quitar calls confirmarQuitarCarpeta.
            state.carpetaPorQuitar?.let { c ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText("¿Quitar la carpeta «${c.nombre}» de la búsqueda?", modifier = Modifier.weight(1f))
                    AppTextButton(onClick = { vm.pedirQuitarCarpeta(null) }) { AppText("Cancelar") }
                    AppTextButton(onClick = vm::confirmarQuitarCarpeta) { AppText("Quitar") }
                }
            }
            // weight(1f) gives the results all the height left in the column.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The order of the checks matters. No folders shows the hint first. The spinner
                // shows while loading, or while folders are read and nothing has been found yet,
                // so partial results stay visible during reading. Then comes the no-match text,
                // and otherwise the grid.
                when {
                    state.sinCarpetas -> AppText("Agrega una carpeta con fotos de tus productos para buscar en ella.", color = cs.onSurfaceVariant)
                    state.cargando || (state.leyendoCarpetas && state.imagenes.isEmpty()) -> AppLoadingIndicator(Modifier.align(Alignment.Center))
                    state.imagenes.isEmpty() -> AppText("Ninguna foto coincide con la búsqueda.", color = cs.onSurfaceVariant)
                    else -> LazyVerticalGrid(GridCells.Adaptive(140.dp), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        // Keying cells by ruta keeps each cell, and its loaded thumbnail, attached
                        // to the same photo when the list changes.
                        items(state.imagenes, key = { it.ruta }) { imagen ->
                            FotoCarpeta(
                                imagen = imagen,
                                seleccionada = state.seleccionada?.ruta == imagen.ruta,
                                carpeta = if (state.carpetas.size > 1) state.nombreCarpeta(imagen.carpetaRuta) else null,
                                miniatura = { vm.miniatura(imagen.ruta) },
                                onClick = { vm.seleccionar(imagen) },
                            )
                        }
                    }
                }
            }
            // When only part of the matches is shown, the counts tell the user so. For example,
            // 200 shown of 1500 reads "Se muestran 200 de 1500 fotos".
            if (state.resultadoParcial) {
                AppText("Se muestran ${state.imagenes.size} de ${state.totalDisponibles} fotos; afina la búsqueda.", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            }
            state.mensajeError?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                AppTextButton(onClick = onCerrar) { AppText("Cancelar") }
                // usarSeleccionada receives onElegida, which in the launcher closes the dialog and
                // forwards the bytes. The button stays disabled with no selection or while the
                // file is being read.
                AppButton(onClick = { vm.usarSeleccionada(onElegida) }, enabled = state.seleccionada != null && !state.leyendoParaUsar) {
                    AppText(if (state.leyendoParaUsar) "Leyendo…" else "Usar esta foto")
                }
            }
        }
    }
}

/** Celda de una foto: miniatura, nombre, formato y peso; marcada si es la elegida. */
@Composable
private fun FotoCarpeta(
    imagen: ImagenCarpeta,
    seleccionada: Boolean,
    carpeta: String?,
    miniatura: suspend () -> ImageBitmap?,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // produceState starts at null and calls miniatura once for each ruta. The work is cancelled
    // when the cell leaves composition or the key changes, and a null result leaves the
    // placeholder empty.
    val bitmap by produceState<ImageBitmap?>(null, imagen.ruta) { value = miniatura() }
    // A selected cell gets a thicker 2dp border in the primary color, and others get a 1dp
    // outline.
    Column(
        Modifier
            .border(if (seleccionada) 2.dp else 1.dp, if (seleccionada) cs.primary else cs.outlineVariant, AppTheme.shapes.medium)
            .clickable(onClick = onClick)
            .padding(Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The square gray box keeps every cell the same size while a thumbnail loads or when none
        // is returned.
        Box(Modifier.fillMaxWidth().aspectRatio(1f).background(cs.surfaceVariant), contentAlignment = Alignment.Center) {
            bitmap?.let { Image(it, contentDescription = imagen.nombre, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth()) }
        }
        // A blank display name falls back to the file name.
        AppText(imagen.nombre.ifBlank { imagen.nombreArchivo }, maxLines = 2, overflow = TextOverflow.Ellipsis, style = AppTheme.typography.bodySmall)
        // The second line joins the format, the size text from formatearPeso and the folder name
        // with " · ". A blank format becomes null, and listOfNotNull drops every missing part.
        AppText(
            listOfNotNull(imagen.formato.ifBlank { null }, TextoBusquedaImagen.formatearPeso(imagen.bytes), carpeta).joinToString(" · "),
            color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall, maxLines = 1,
        )
    }
}
