package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.imagen.carpetasImagenesDisponible
import com.gartadex.TiendaAppSaaS.core.imagen.soltarImagen
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Fila editable de una foto de la galería: miniatura, descripción editable
 * y botones para mover, reemplazar, buscar y eliminar.
 */
@Composable
private fun FotoGaleria(
    foto: ProductoImagenResponse,
    orden: Int,
    izquierdaLibre: Boolean,
    derechaLibre: Boolean,
    ocupado: Boolean,
    callbacks: FotosCallbacks,
    nombreProducto: String,
    onEliminar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Replacing by picker or by clipboard both work on this photo's id, not on a new slot.
    val (onElegir, onPegar) = rememberOrigenFoto(callbacks)

    val buscarEnCarpetas = rememberBuscarEnCarpetas(callbacks, nombreProducto)

    // Descripción editable localmente; se guarda con Enter o con el botón de guardar.
    var descripcion by remember(foto.id, foto.descripcion) {
        // Keyed on the photo id and its stored description, so a saved, replaced or reloaded value
        // discards the local draft and starts from the new text.
        mutableStateOf(foto.descripcion ?: "")
    }
    // True while a dragged image hovers over the row. It is set only through onSobre and drives
    // the highlighted border.
    var sobre by remember { mutableStateOf(false) }

    // Whitespace at either end is ignored, and a null description counts as empty, so adding only
    // spaces does not enable saving.
    val cambio = descripcion.trim() != (foto.descripcion ?: "").trim()

    // Both Enter and the check button call this, so this one guard keeps a busy row or an
    // unchanged text from saving.
    val guardar = {
        if (cambio && !ocupado) {
            // The untrimmed text is sent; trimming only decides whether there is a change to save.
            callbacks.onDescripcion(foto.id, descripcion)
        }
    }

    // Borde resaltado mientras se arrastra una imagen encima.
    val resaltado = sobre

    // Drops are ignored while busy. Dropped bytes replace this photo by id rather than adding a
    // new one.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.35f))
            .border(
                width = if (resaltado) 2.dp else 0.dp,
                color = if (resaltado) cs.primary else Color.Transparent,
                shape = AppTheme.shapes.large
            )
            .soltarImagen(
                activo = !ocupado,
                onSobre = { sobre = it },
                onSoltar = { bytes -> callbacks.onReemplazar(foto.id, imagenDesdeBytes(bytes)) }
            )
            .padding(Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Miniatura de 104dp; la imagen se muestra completa.
        AppImagenRemota(
            url = foto.url,
            contentDescription = foto.descripcion ?: "Foto $orden",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .size(104.dp)
                .clip(AppTheme.shapes.medium)
                .background(cs.fotoProductoFondo)
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start
        ) {
            // Keyed on guardar, which is a new lambda on every recomposition, so the handler
            // always checks the current text and busy state.
            val guardarTecla = remember(guardar) {
                { ev: KeyEvent ->
                    if (ev.type == KeyEventType.KeyDown &&
                        (ev.key == Key.Enter || ev.key == Key.NumPadEnter)
                    ) {
                        guardar()
                        // Returning true consumes Enter, so the field never sees it. Only KeyDown
                        // triggers a save, so one press saves once and its KeyUp passes through.
                        true
                    } else {
                        false
                    }
                }
            }
            AppTextField(
                value = descripcion,
                onValueChange = { descripcion = it },
                label = "Descripción (opcional)",
                leadingContent = {
                    Icon(
                        imageVector = AppIcons.Notes,
                        contentDescription = null
                    )
                },
                enabled = !ocupado,
                trailingContent = if (cambio) {
                    {
                        IconButton(onClick = guardar, enabled = !ocupado) {
                            Icon(
                                imageVector = AppIcons.CheckCircle,
                                contentDescription = "Guardar descripción",
                                tint = cs.primary
                            )
                        }
                    }
                } else null,
                modifier = Modifier
                    .fillMaxWidth()
                    .onPreviewKeyEvent(guardarTecla)
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Sólo se mueve a un espacio vacío contiguo.
                AppTooltip(
                    if (izquierdaLibre) "Mover al espacio ${orden - 1}"
                    else "Solo se mueve a un espacio vacío"
                ) {
                    IconButton(
                        onClick = { callbacks.onMover(foto.id, orden, orden - 1) },
                        enabled = izquierdaLibre && !ocupado
                    ) {
                        Icon(
                            imageVector = AppIcons.ArrowBack,
                            contentDescription = "Mover a la izquierda",
                            tint = cs.onSurface
                        )
                    }
                }
                AppTooltip(
                    if (derechaLibre) "Mover al espacio ${orden + 1}"
                    else "Solo se mueve a un espacio vacío"
                ) {
                    IconButton(
                        onClick = { callbacks.onMover(foto.id, orden, orden + 1) },
                        enabled = derechaLibre && !ocupado
                    ) {
                        Icon(
                            imageVector = AppIcons.ArrowForward,
                            contentDescription = "Mover a la derecha",
                            tint = cs.onSurface
                        )
                    }
                }
                // Pushes the replace, search and delete buttons to the end of the row, away from
                // the move arrows.
                Spacer(Modifier.weight(1f))
                AppTooltip("Reemplazar foto") {
                    IconButton(onClick = { onElegir(foto.id) }, enabled = !ocupado) {
                        Icon(
                            imageVector = AppIcons.SwapHoriz,
                            contentDescription = "Reemplazar foto",
                            tint = cs.primary
                        )
                    }
                }
                AppTooltip("Reemplazar con la imagen copiada") {
                    IconButton(onClick = { onPegar(foto.id) }, enabled = !ocupado) {
                        Icon(
                            imageVector = AppIcons.ContentPaste,
                            contentDescription = "Reemplazar con la imagen copiada",
                            tint = cs.primary
                        )
                    }
                }
                // Sólo si la plataforma permite buscar en carpetas de imágenes.
                if (carpetasImagenesDisponible) {
                    AppTooltip("Buscar en mis carpetas") {
                        IconButton(onClick = { buscarEnCarpetas(foto.id) }, enabled = !ocupado) {
                            Icon(
                                imageVector = AppIcons.PhotoLibrary,
                                contentDescription = "Buscar en mis carpetas",
                                tint = cs.primary
                            )
                        }
                    }
                }
                AppTooltip("Eliminar foto") {
                    IconButton(onClick = onEliminar, enabled = !ocupado) {
                        Icon(
                            imageVector = AppIcons.Delete,
                            contentDescription = "Eliminar foto",
                            tint = cs.error
                        )
                    }
                }
            }
        }
    }
}
