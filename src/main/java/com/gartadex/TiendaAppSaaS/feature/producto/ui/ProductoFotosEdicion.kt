/*
 * Compose UI for editing a product's photos: one main photo and three gallery slots, plus a
 * framing preview dialog and a button that saves the photos to the device. Every photo source
 * (file picker, clipboard, folder search and drag-and-drop) hands the image bytes it obtains to
 * FotosCallbacks.onPreparar, along with a DestinoFoto that says where the image goes: Principal,
 * NuevaGaleria(orden) or ReemplazarGaleria(id). The caller then shows FotoVistaPreviaDialog for
 * the pending photo, and onSubir uploads it. The helper factories wrap the callbacks in
 * rememberUpdatedState, so coroutines and launcher results that finish later still reach the
 * latest callbacks. The ProductoUiState flags fotosOcupado and subiendoFoto disable every action
 * while either one is set.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.PlatformContext
import coil3.compose.LocalPlatformContext
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.carpetasImagenesDisponible
import com.gartadex.TiendaAppSaaS.core.imagen.hayCacheEnDisco
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.core.imagen.soltarImagen
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui.rememberBuscarImagenCarpetasLauncher
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog
import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo
import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles
import com.gartadex.TiendaAppSaaS.core.imagen.imagenesEnEquipo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Devuelve el par (elegir, pegar): cada acción recibe el destino de la foto y
// usa siempre los callbacks más recientes.
@Composable
private fun rememberOrigenFoto(callbacks: FotosCallbacks): Pair<(DestinoFoto) -> Unit, (DestinoFoto) -> Unit> {
    // This scope belongs to the composition, so a picker or clipboard coroutine launched from it
    // is cancelled if this composable leaves the screen before the coroutine finishes.
    val scope = rememberCoroutineScope()
    // The State object stays the same across recompositions while its value follows the newest
    // callbacks. The remembered lambdas below therefore never need rebuilding, and a suspended
    // picker reads cb.value only after it resumes, so it uses the callbacks current at that
    // moment.
    val cbDelegate = rememberUpdatedState(callbacks)
    // Both keys stay stable for the life of the composition, so the lambda keeps its identity and
    // buttons that receive it are not handed a new onClick on each recomposition.
    val elegir: (DestinoFoto) -> Unit = remember(scope, cbDelegate) { { destino: DestinoFoto -> scope.origenFotoElegir(cbDelegate, destino) } }
    val pegar: (DestinoFoto) -> Unit = remember(scope, cbDelegate) { { destino: DestinoFoto -> scope.origenFotoPegar(cbDelegate, destino) } }
    // Callers destructure the pair. FotoVistaPreviaDialog keeps only the first element, the
    // file-picker action.
    return elegir to pegar
}

/**
 * Number of gallery slots. FotosEdicionContenido renders slots with orden 1 to 3, and the
 * right-move check uses this value as the upper bound, so orden 3 can never move right.
 */
private const val ESPACIOS_GALERIA = 3

/**
 * Character limit applied by onDescripcionChange through take(), which cuts longer text without
 * raising an error.
 */
private const val MAX_DESCRIPCION_FOTO = 60

/**
 * The action overlay drawn over a product photo.
 * It shows the drop hint while a photo is dragged, and the row of buttons
 * for choosing, pasting, searching and managing photos.
 */
@Composable
fun BoxScope.FotoFichaAcciones(
    tieneFoto: Boolean,
    visibles: Boolean,
    arrastrando: Boolean,
    callbacks: FotosCallbacks,
    nombreProducto: String? = "",
) {
    // The actions below all target DestinoFoto.Principal. This overlay never addresses gallery
    // slots.
    val colors = AppTheme.colorScheme
    val (subir, pegar) = rememberOrigenFoto(callbacks)
    // nombreProducto may be null; orEmpty() turns null into an empty string before the value
    // reaches the folder-search launcher.
    val onBuscarCarpetas = rememberBuscarEnCarpetas(callbacks, nombreProducto.orEmpty())
    // matchParentSize (from BoxScope) sizes the tint and the border to the photo Box without
    // changing its measured size, so the drop hint covers the image exactly.
    if (arrastrando) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(colors.primary.copy(alpha = 0.18f))
                .border(2.dp, colors.primary, AppTheme.shapes.large),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = "Suelta para usarla como foto principal",
                modifier = Modifier
                    .clip(AppTheme.shapes.medium)
                    .background(colors.surface)
                    .padding(Dimens.spaceMedium),
                color = colors.primary,
                style = AppTheme.typography.labelLarge,
            )
        }
    }
    // The button row is hidden during a drag so the drop hint and the buttons never overlap. When
    // visibles is false, the row is hidden whether or not a drag is in progress.
    if (visibles && !arrastrando) {
        Row(
            modifier = Modifier.align(Alignment.BottomEnd).padding(Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Only the tooltip text depends on tieneFoto. Both cases open the same picker for the
            // main photo.
            BotonFoto(
                icono = AppIcons.image,
                texto = if (tieneFoto) "Cambiar foto principal" else "Subir foto principal",
                onClick = { subir(DestinoFoto.Principal) },
            )
            BotonFoto(
                icono = AppIcons.contentPaste,
                texto = "Pegar foto principal",
                onClick = { pegar(DestinoFoto.Principal) },
            )
            // Folder search is offered only when the platform flag carpetasImagenesDisponible is
            // true. On other platforms the row shows three buttons.
            if (carpetasImagenesDisponible) {
                BotonFoto(
                    icono = AppIcons.imageSearch,
                    texto = "Buscar en mis carpetas",
                    onClick = { onBuscarCarpetas(DestinoFoto.Principal) },
                )
            }
            // Photo management is handed straight to the caller, with no destination and no busy
            // check in this overlay.
            BotonFoto(
                icono = AppIcons.edit,
                texto = "Administrar fotos",
                onClick = { callbacks.onAdministrar() },
            )
        }
    }
}

/**
 * Devuelve una acción que guarda el destino de la foto elegido y abre el
 * buscador de imágenes en carpetas; los bytes recibidos se entregan a [callbacks].
 */
@Composable
private fun rememberBuscarEnCarpetas(callbacks: FotosCallbacks, nombreProducto: String): (DestinoFoto) -> Unit {
    // The State object lets the launcher's result callback, which runs after the search closes,
    // call the latest callbacks instead of the ones captured when the launcher was built.
    val cb = rememberUpdatedState(callbacks)
    // Holds the destination chosen on the last click. The launcher reports only bytes, so the
    // target must be stored between opening the search and receiving its result. While the value
    // is null, buscarCarpetasBytes drops the incoming bytes.
    val destino = remember { mutableStateOf<DestinoFoto?>(null) }
    // The product name is passed as a lambda, so the launcher reads it when it needs the value,
    // not when it is created.
    val abrir = rememberBuscarImagenCarpetasLauncher(
        nombreProducto = { nombreProducto },
        onImagenBytes = { bytes -> destino.buscarCarpetasBytes(cb, bytes) },
    )
    // The destination must be stored before abrir() runs, so it is already set when the result
    // arrives. Clicking search for slot 2 and then for the main photo before the first result
    // returns means both results go to the main photo.
    return { d -> destino.buscarCarpetasSeleccionar(d, abrir) }
}

/** Botón con icono y tooltip. */
@Composable
private fun BotonFoto(icono: ImageVector, texto: String, onClick: () -> Unit) {
    // The color scheme is read here, in composable scope, and passed down so BotonFotoContenido
    // receives it as a plain parameter.
    val cs = AppTheme.colorScheme
    AppTooltip(text = texto) {
        BotonFotoContenido(onClick = onClick, cs = cs, icono = icono, texto = texto)
    }
}

/** Panel de fotos: encabezado con botón de volver y contenido desplazable. */
@Composable
fun FotosPanel(data: ProductoDetailCompleteFull, state: ProductoUiState, callbacks: FotosCallbacks, onVolver: () -> Unit) {
    // The header keeps its natural height. The content takes the remaining height through
    // weight(1f) and scrolls vertically inside it.
    Column(Modifier.fillMaxSize()) {
        // The header title is fixed as "Fotos", the product name is shown as a subtitle, and
        // onVolver is handled by the caller.
        EncabezadoPanel("Fotos", data.producto.nombre, onVolver)
        FotosEdicionContenido(data, state, callbacks,
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium))
    }
}

/**
 * Lays out the editing area: a help text, a square main-photo slot and the three gallery slots,
 * plus the delete confirmation dialog. It reads the photos from state and sends every change
 * through callbacks.
 */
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
    // Maps each gallery position to its photo. With photos at orden 1 and 3, slot 2 gets no entry
    // and is drawn as an empty drop slot. If two photos share an orden, associateBy keeps the last
    // one.
    val porOrden = fotos.associateBy { it.orden }
    // One busy flag covers both a pending photo operation and an upload in progress. Every drop
    // target and button below is disabled while it is true.
    val ocupado = state.fotosOcupado || state.subiendoFoto
    // Holds the gallery photo waiting for delete confirmation. A non-null value shows the dialog
    // at the end of this function, and both dialog exits set it back to null.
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
        // Warns the user when no image source is available. The select buttons check the same flag
        // and stay disabled.
        if (!origenImagenDisponible) {
            AppText("Esta versión no puede elegir imágenes del equipo.", color = cs.error, style = AppTheme.typography.bodySmall)
        }
        AppText("Principal", color = cs.primary, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
        // The main slot shows data.urlImagenFull, not an entry from fotos, and aspectRatio(1f)
        // keeps it square at full width.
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
        (1..ESPACIOS_GALERIA).forEach { orden ->
            val foto = porOrden[orden]
            // A free position becomes a fixed-height empty slot. Anything dropped or chosen there
            // is created as a new gallery photo at this orden.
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
                // The photo is copied into a local val so the remembered delete lambda captures
                // this exact photo.
                val f = foto
                // Moves are allowed only into an adjacent empty slot. With photos at orden 1 and
                // 3, the first photo can move right (porOrden[2] is null) but not left (orden > 1
                // fails). The third photo can move left but not right (3 < 3 fails). remember(f)
                // rebuilds the delete lambda only when the photo object changes.
                FotoGaleria(
                    foto = f,
                    orden = orden,
                    izquierdaLibre = orden > 1 && porOrden[orden - 1] == null,
                    derechaLibre = orden < ESPACIOS_GALERIA && porOrden[orden + 1] == null,
                    ocupado = ocupado,
                    callbacks = callbacks,
                    nombreProducto = p.nombre,
                    onEliminar = remember(f) { { aEliminar = f } },
                )
            }
        }
    }

    // The dialog is composed outside the Column, so it depends only on aEliminar and not on the
    // scroll position.
    aEliminar?.let { foto ->
        AppDialog(onDismissRequest = { aEliminar = null }, maxWidth = 400.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                AppText("¿Eliminar esta foto? No se puede deshacer.", color = cs.onSurface)
                // The delete request is sent first, then the dialog closes. Dismissing the dialog
                // clears aEliminar without sending anything.
                TextButton(
                    onClick = {
                        callbacks.onEliminar(foto.id)
                        aEliminar = null
                    },
                ) {
                    AppText("Eliminar", color = cs.error)
                }
            }
        }
    }
}

// Photo slot: drop area with the remote image, the hint text and the select, paste and browse actions.
@Composable
private fun EspacioFoto(
    url: String?,
    titulo: String,
    destino: DestinoFoto,
    ocupado: Boolean,
    callbacks: FotosCallbacks,
    modifier: Modifier,
    nombreProducto: String = "",
) {
    // Each slot has its own picker, paste and search actions, built for this slot's destination.
    val cs = AppTheme.colorScheme
    val (elegir, pegar) = rememberOrigenFoto(callbacks)
    val buscar = rememberBuscarEnCarpetas(callbacks, nombreProducto)
    // True while a dragged image hovers over this slot. soltarImagen sets and clears it through
    // enSobre.
    var sobre by remember { mutableStateOf(false) }

    // The border turns primary while an image hovers over the slot. The color feeds the drawBehind
    // block below.
    val borde = if (sobre) cs.primary else cs.outlineVariant

    Box(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.35f))
            .drawBehind {
                // An empty slot always gets a frame, so the drop area stays visible. A slot that
                // holds an image gets a frame only during hover.
                if (url == null || sobre) {
                    drawRect(color = borde, style = Stroke(width = 1.dp.toPx()))
                }
            }
            .soltarImagen(
                habilitado = !ocupado,
                enSobre = { sobre = it },
                onImagen = { bytes -> callbacks.onPreparar(bytes, destino) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // ContentScale.Fit shows the whole image, so a non-square photo leaves bands of the
        // translucent background around it.
        if (url != null) {
            AppImagenRemota(
                url = url,
                contentDescription = titulo,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        // The controls sit centered in an empty slot and move to the bottom edge when an image
        // fills the slot, so they cover less of the photo.
        Column(
            modifier = Modifier
                .align(if (url != null) Alignment.BottomCenter else Alignment.Center)
                .padding(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Empty slots show a hint, which reads "Suelta la imagen aquí" while an image hovers
            // and the slot title otherwise.
            if (url == null) {
                AppText(
                    if (sobre) "Suelta la imagen aquí" else titulo,
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
            // Acciones alineadas arriba.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // Select also requires origenImagenDisponible. The paste and search icons next to
                // it check only the busy flag.
                AppOutlinedButton(
                    onClick = { elegir(destino) },
                    modifier = Modifier.background(cs.surface, AppTheme.shapes.small),
                    enabled = !ocupado && origenImagenDisponible,
                ) {
                    // The label and icon switch between replace and select depending on whether
                    // the slot already holds an image. The action is the same picker in both
                    // cases.
                    if (url != null) {
                        Icon(Icons.Outlined.Refresh, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Reemplazar")
                    } else {
                        Icon(Icons.Outlined.FileUpload, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Seleccionar")
                    }
                }
                AppTooltip("Pegar imagen copiada") {
                    IconButton(onClick = { pegar(destino) }, enabled = !ocupado) {
                        Icon(Icons.Outlined.ContentPaste, null, tint = cs.onSurface)
                    }
                }
                // The folder search icon appears only on platforms where
                // carpetasImagenesDisponible is true.
                if (carpetasImagenesDisponible) {
                    AppTooltip("Buscar en mis carpetas") {
                        IconButton(onClick = { buscar(destino) }, enabled = !ocupado) {
                            Icon(Icons.Outlined.Search, null, tint = cs.onSurface)
                        }
                    }
                }
            }
        }
    }
}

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
    // Each gallery row has its own picker, paste and folder-search actions. The destination is
    // always ReemplazarGaleria(foto.id), so the photo is replaced by id, not by position.
    val cs = AppTheme.colorScheme
    val (onElegir, onPegar) = rememberOrigenFoto(callbacks)

    val buscarEnCarpetas = rememberBuscarEnCarpetas(callbacks, nombreProducto)

    // Descripción editable localmente; se guarda con Enter o con el botón de guardar.
    var descripcion by remember(foto.id, foto.descripcion) {
        // Keyed on the id and the stored description, so when the server returns a new description
        // the field resets to it and unsaved local edits are lost. A null description starts as an
        // empty field.
        mutableStateOf(foto.descripcion ?: "")
    }
    // True while a dragged image hovers over this row. It drives the 2dp primary border below.
    var sobre by remember { mutableStateOf(false) }

    // The comparison trims both sides. Typing "Roja " over a stored "Roja" counts as no change, so
    // the save icon stays hidden.
    val cambio = descripcion.trim() != (foto.descripcion ?: "").trim()

    // Sends the untrimmed text, and only when the trimmed text differs and nothing is busy.
    // Otherwise a press of Enter or the save icon does nothing.
    val guardar = {
        if (cambio && !ocupado) {
            callbacks.onDescripcion(foto.id, descripcion)
        }
    }

    // Borde resaltado mientras se arrastra una imagen encima.
    val resaltado = sobre

    // The row is itself a drop target. A dropped image replaces this photo by id, through the same
    // onPreparar path as the buttons.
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
                habilitado = !ocupado,
                enSobre = { sobre = it },
                onImagen = { bytes -> callbacks.onPreparar(bytes, DestinoFoto.ReemplazarGaleria(foto.id)) }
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

        // weight(1f) gives the text field and the button row all the width left after the 104dp
        // thumbnail.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start
        ) {
            // Handles only KeyDown of Enter or NumPadEnter. It returns true so the text field
            // never receives the key and no newline is inserted. Key releases and all other keys
            // return false and reach the field normally.
            val guardarTecla = remember(guardar) {
                { ev: KeyEvent ->
                    if (ev.type == KeyEventType.KeyDown &&
                        (ev.key == Key.Enter || ev.key == Key.NumPadEnter)
                    ) {
                        guardar()
                        true
                    } else {
                        false
                    }
                }
            }
            // The save icon exists only while cambio is true, and the field is disabled while
            // busy, so edits cannot start during an upload.
            AppTextField(
                value = descripcion,
                onValueChange = { descripcion = it },
                label = "Descripción (opcional)",
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.Notes,
                        contentDescription = null
                    )
                },
                enabled = !ocupado,
                trailingIcon = if (cambio) {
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
                    // The target position is orden - 1. The button is enabled only when that slot
                    // is empty and nothing is busy, so onMover is never asked to swap two photos.
                    IconButton(
                        onClick = { callbacks.onMover(foto.id, orden - 1) },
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
                    // The mirror case: moves to orden + 1, and only when that slot exists and is
                    // empty.
                    IconButton(
                        onClick = { callbacks.onMover(foto.id, orden + 1) },
                        enabled = derechaLibre && !ocupado
                    ) {
                        Icon(
                            imageVector = AppIcons.ArrowForward,
                            contentDescription = "Mover a la derecha",
                            tint = cs.onSurface
                        )
                    }
                }
                // The weighted spacer pushes the replace, paste, search and delete icons to the
                // right end of the row.
                Spacer(Modifier.weight(1f))
                AppTooltip("Reemplazar foto") {
                    // Unlike the Select button in EspacioFoto, replace here is not gated on
                    // origenImagenDisponible.
                    IconButton(onClick = { onElegir(DestinoFoto.ReemplazarGaleria(foto.id)) }, enabled = !ocupado) {
                        Icon(
                            imageVector = AppIcons.SwapHoriz,
                            contentDescription = "Reemplazar foto",
                            tint = cs.primary
                        )
                    }
                }
                AppTooltip("Reemplazar con la imagen copiada") {
                    IconButton(onClick = { onPegar(DestinoFoto.ReemplazarGaleria(foto.id)) }, enabled = !ocupado) {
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
                        IconButton(onClick = { buscarEnCarpetas(DestinoFoto.ReemplazarGaleria(foto.id)) }, enabled = !ocupado) {
                            Icon(
                                imageVector = AppIcons.PhotoLibrary,
                                contentDescription = "Buscar en mis carpetas",
                                tint = cs.primary
                            )
                        }
                    }
                }
                // This only opens the confirmation dialog in FotosEdicionContenido. The actual
                // delete happens there.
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

/**
 * Opens the framing dialog for a photo that was prepared but not yet uploaded. Accepting passes
 * the chosen background, rotation and crop to onSubir; cancelling calls onCancelar.
 */
@Composable
@Suppress("LongParameterList")
fun FotoVistaPreviaDialog(
    pendiente: FotoPendiente,
    state: ProductoUiState,
    callbacks: FotosCallbacks,
) {
    // Destructuring keeps only the first element of the pair, the file picker, to pick another
    // image for the same destination.
    val (alElegirFoto) = rememberOrigenFoto(callbacks)
    // While an upload runs, the dialog shows its accepting text ("Subiendo...").
    val subiendo = state.subiendoFoto

    // Título según el destino, para que el usuario sepa qué está poniendo.
    val titulo = when (val destino = pendiente.destino) {
        // The when covers all three DestinoFoto cases, so adding a new destination type makes this
        // a compile error until it gets a title.
        DestinoFoto.Principal -> "Foto principal"
        is DestinoFoto.NuevaGaleria -> "Nueva foto de galería"
        is DestinoFoto.ReemplazarGaleria -> "Reemplazar foto de galería"
    }
    // onElegirOtra becomes null when no image source is available, so the dialog receives no
    // handler for choosing another image. The remembered lambdas are rebuilt only when callbacks
    // or the pending photo change.
    AppEncuadreImagenDialog(
        bytes = pendiente.bytes,
        titulo = titulo,
        detalle = "Sale cuadrada (1:1), de hasta 1440 px, en WebP",
        subiendo = subiendo,
        error = state.fotoError,
        textoAceptar = "Subir",
        textoAceptando = "Subiendo...",
        onAceptar = remember(callbacks) { { fondo: Int?, giro: Int, encuadre: Encuadre -> callbacks.onSubir(fondo, giro, encuadre) } },
        onCancelar = remember(callbacks) { { callbacks.onCancelar() } },
        onElegirOtra = remember(alElegirFoto, pendiente) { { alElegirFoto(pendiente.destino) } }.takeIf { origenImagenDisponible },
    )
}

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
    // The Coil platform context is required both by the disk-cache check and by the download
    // itself.
    val context = LocalPlatformContext.current
    // Nothing is composed when there are no URLs or no disk image cache. The remember calls below
    // are reached only when both conditions pass.
    if (urls.isEmpty() || !hayCacheEnDisco(context)) return
    val cs = AppTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Un solo botón que informa todo el proceso mostrando su estado:
    // descubriendo (neutro, no parpadea mientras resuelve) → descargando (spinner)
    // → guardadas (color primario permanente) / fallo (error, tocar reintenta).
    val guardadas = remember(urls) { mutableStateOf(false) }
    // Runs the local check on Dispatchers.Default and restarts whenever the URL list changes. A
    // tap that starts a download before the check finishes can later have guardadas overwritten by
    // this result.
    LaunchedEffect(urls) {
        guardadas.value = withContext(Dispatchers.Default) {
            imagenesEnEquipo(context, urls)
        }
    }
    // Like guardadas, both flags are keyed on urls, so a new photo set starts with no spinner and
    // no error.
    val descargando = remember(urls) { mutableStateOf(false) }
    val fallo = remember(urls) { mutableStateOf(false) }
    // Priority is downloading, then saved, then failed. A retry in progress therefore reads
    // "Descargando..." even while fallo or guardadas is still true.
    val texto = when {
        descargando.value -> "Descargando al equipo..."
        guardadas.value -> "Fotos guardadas en este equipo"
        fallo.value -> "No se pudieron descargar. Toca para reintentar"
        else -> "Descargar fotos a este equipo"
    }
    Box(modifier = modifier) {
        AppTooltip(text = texto) {
            // Taps during a download are ignored. fallo is cleared and descargando set before the
            // launch, so the spinner appears at once and a second quick tap returns early.
            // descargarFotos receives the three state holders, and text, color and icon recompose
            // from whatever it writes.
            IconButton(
                onClick = {
                    if (descargando.value) return@IconButton
                    fallo.value = false
                    descargando.value = true
                    scope.launch {
                        descargarFotos(context, urls, guardadas, fallo, descargando)
                    }
                },
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        when {
                            // The background uses its own order (saved, then failed, then neutral)
                            // and does not check descargando, so the spinner is drawn over the
                            // last result color.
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

/**
 * Both read the State's current value at call time, so the caller always gets the newest
 * FotosCallbacks and never a captured copy.
 */
private fun rememberOrigenFotoCallbacks(cb: State<FotosCallbacks>) = cb.value

private fun rememberBuscarCarpetasCallbacks(cb: State<FotosCallbacks>) = cb.value

/**
 * Plain accessor pairs over MutableState.value. Reads inside composition still register with
 * Compose as state reads.
 */
private fun MutableState<DestinoFoto?>.getBuscarCarpetasDestino() = value

private fun MutableState<DestinoFoto?>.setBuscarCarpetasDestino(value: DestinoFoto?) {
    this.value = value
}

private fun MutableState<ProductoImagenResponse?>.getFotoEdicionAEliminar() = value

private fun MutableState<ProductoImagenResponse?>.setFotoEdicionAEliminar(value: ProductoImagenResponse?) {
    this.value = value
}

private fun MutableState<Boolean>.getEspacioFotoSobre() = value

private fun MutableState<Boolean>.setEspacioFotoSobre(value: Boolean) {
    this.value = value
}

private fun MutableState<String>.getFotoGaleriaDescripcion() = value

private fun MutableState<String>.setFotoGaleriaDescripcion(value: String) {
    this.value = value
}

private fun MutableState<Boolean>.getFotoGaleriaSobre() = value

private fun MutableState<Boolean>.setFotoGaleriaSobre(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.getDescargarFotosGuardadas() = value

private fun MutableState<Boolean>.setDescargarFotosGuardadas(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.getDescargarFotosDescargando() = value

private fun MutableState<Boolean>.setDescargarFotosDescargando(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.getDescargarFotosFallo() = value

private fun MutableState<Boolean>.setDescargarFotosFallo(value: Boolean) {
    this.value = value
}

/** Abre el selector de archivos del equipo y entrega la imagen elegida a [destino]. */
private suspend fun elegirOrigenFoto(destino: DestinoFoto, cb: State<FotosCallbacks>) {
    // A null result, for example when the picker is dismissed, does nothing. The callbacks are
    // read only after the picker returns.
    elegirImagenDelEquipo()?.let { cb.value.onPreparar(it, destino) }
}

/** Toma la imagen del portapapeles para [destino]; sin imagen, avisa. */
private suspend fun pegarOrigenFoto(destino: DestinoFoto, cb: State<FotosCallbacks>) {
    // The clipboard is read once. Without image bytes, the user gets a notice through onAviso and
    // no destination is prepared.
    val bytes = imagenDelPortapapeles()
    if (bytes != null) cb.value.onPreparar(bytes, destino) else cb.value.onAviso("No hay una imagen copiada en el portapapeles.")
}

/**
 * Each call launches a new coroutine, so two quick clicks can open two pickers. Both results go to
 * the destination passed with their own click.
 */
private fun CoroutineScope.origenFotoElegir(cb: State<FotosCallbacks>, destino: DestinoFoto) {
    launch { elegirOrigenFoto(destino, cb) }
}

private fun CoroutineScope.origenFotoPegar(cb: State<FotosCallbacks>, destino: DestinoFoto) {
    launch { pegarOrigenFoto(destino, cb) }
}

/**
 * Bytes arrive with no destination of their own. The stored one is used, and when none is stored
 * the result is dropped.
 */
private fun MutableState<DestinoFoto?>.buscarCarpetasBytes(cb: State<FotosCallbacks>, bytes: ByteArray) {
    getBuscarCarpetasDestino()?.let { destino ->
        rememberBuscarCarpetasCallbacks(cb).onPreparar(bytes, destino)
    }
}

/**
 * Stores the target before opening the launcher, so the result callback finds it.
 */
private fun MutableState<DestinoFoto?>.buscarCarpetasSeleccionar(d: DestinoFoto, abrir: () -> Unit) {
    setBuscarCarpetasDestino(d)
    abrir()
}

@Composable
private fun BotonFotoContenido(onClick: () -> Unit, cs: ColorScheme, icono: ImageVector, texto: String) {
    // The circle clip and the 92% opaque surface keep the icon readable over any photo behind it.
    AppIconButton(
        onClick = onClick,
        modifier = Modifier.clip(CircleShape).background(cs.surface.copy(alpha = 0.92f)),
    ) {
        AppIcon(icono, texto, Modifier.size(Dimens.smallIconSize), cs.onSurface)
    }
}

private fun MutableState<ProductoImagenResponse?>.fotoEdicionSeleccionar(foto: ProductoImagenResponse) {
    setFotoEdicionAEliminar(foto)
}

/**
 * Clears the pending photo first, then asks the caller to delete it by id.
 */
private fun MutableState<ProductoImagenResponse?>.fotoEdicionEliminar(callbacks: FotosCallbacks, foto: ProductoImagenResponse) {
    setFotoEdicionAEliminar(null)
    callbacks.onEliminar(foto.id)
}

// Confirmation dialog body shown before a gallery photo is deleted.
@Composable
private fun EliminarFotoDialogoContenido(
    cs: ColorScheme,
    callbacks: FotosCallbacks,
    foto: ProductoImagenResponse,
    aEliminar: MutableState<ProductoImagenResponse?>
) {
    // The body of a two-button delete confirmation. Cancel and Eliminar both clear the shared
    // aEliminar state, which closes the dialog.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        AppText(
            "Eliminar foto",
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge
        )
        AppText(
            "\u00bfDeseas eliminar esta foto de la galer\u00eda? Esta acci\u00f3n no se puede deshacer.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            AppTextButton(onClick = { aEliminar.value = null }) {
                AppText("Cancelar")
            }
            // Eliminar sends the delete by id and then clears the state. The destructive flag asks
            // AppButton for its warning style.
            AppButton(
                onClick = {
                    callbacks.onEliminar(foto.id)
                    aEliminar.value = null
                },
                destructive = true
            ) {
                AppText("Eliminar")
            }
        }
    }
}

// Border of a photo slot: thicker while hovered, dashed while the slot has no image.
private fun DrawScope.dibujarBordeEspacioFoto(borde: Color, url: String?, sobre: MutableState<Boolean>) {
	// The stroke is 2dp while hovered and 1dp otherwise, converted to pixels. At density 2, a
	// hovered slot gets grosor 4px.
	val grosor = (if (sobre.getEspacioFotoSobre()) 2 else 1).dp.toPx()
	// Compose centers a stroke on its path. Insetting the rect by half the stroke keeps the stroke
	// inside the bounds: with grosor 4px the rect starts at (2, 2), spans size minus 4px, and the
	// ink covers exactly 0 to the full width.
	val halfStroke = grosor / 2
	val width = size.width - grosor
	val height = size.height - grosor
	// An empty slot gets a dash pattern of 6dp drawn and 4dp gap. A slot with an image gets a
	// solid line (null effect).
	val effect = if (url == null) PathEffect.dashPathEffect(intervals = floatArrayOf(6.dp.toPx(), 4.dp.toPx())) else null
	// The 12dp corner radius on the border is set here, separately from the clip shape.
	drawRoundRect(color = borde, topLeft = Offset(halfStroke, halfStroke), size = Size(width, height), cornerRadius = CornerRadius(12.dp.toPx()), style = Stroke(width = grosor, pathEffect = effect))
}

/**
 * Adapter that forwards the drag-hover flag into the slot's state.
 */
private fun espacioFotoSobreChange(sobre: MutableState<Boolean>, valor: Boolean) { sobre.setEspacioFotoSobre(valor) }

/**
 * Forwards dropped bytes to onPreparar with the slot's destination, taking arguments in (destino,
 * bytes) order and passing them in (bytes, destino) order.
 */
private fun espacioFotoOnPreparar(callbacks: FotosCallbacks, destino: DestinoFoto, bytes: ByteArray) { callbacks.onPreparar(bytes, destino) }

/**
 * The label reads "Cambiar" when the slot already has an image and "Elegir" when it is empty. The
 * icon is the same in both cases.
 */
@Composable private fun RowScope.contenidoBotonElegir(url: String?) {
	AppIcon(AppIcons.image, null, Modifier.size(Dimens.smallIconSize))
	Spacer(Modifier.width(Dimens.spaceSmall))
	AppText(if (url != null) "Cambiar" else "Elegir")
}

@Composable private fun botonPegar(pegar: (DestinoFoto) -> Unit, destino: DestinoFoto, cs: ColorScheme, ocupado: Boolean) {
	// This paste button needs both a free state and origenImagenDisponible to be enabled.
	AppOutlinedButton(onClick = { pegar(destino) }, enabled = !ocupado && origenImagenDisponible, modifier = Modifier.background(cs.surface, shape = AppTheme.shapes.small)) { AppText("Pegar", style = MaterialTheme.typography.bodySmall) }
}

@Composable private fun botonBuscar(buscar: (DestinoFoto) -> Unit, destino: DestinoFoto, cs: ColorScheme, ocupado: Boolean) {
	// The search button checks only the busy flag.
	AppOutlinedButton(onClick = { buscar(destino) }, enabled = !ocupado, modifier = Modifier.background(cs.surface, shape = AppTheme.shapes.small)) { AppText("Buscar", style = MaterialTheme.typography.bodySmall) }
}

/**
 * Gallery-row counterpart of espacioFotoSobreChange.
 */
private fun fotoGaleriaSobreChange(sobre: MutableState<Boolean>, valor: Boolean) { sobre.setFotoGaleriaSobre(valor) }

/**
 * The replacement destination is built from the photo's id, so the row's current position does not
 * matter.
 */
private fun fotoGaleriaOnPreparar(callbacks: FotosCallbacks, foto: ProductoImagenResponse, bytes: ByteArray) { callbacks.onPreparar(bytes, DestinoFoto.ReemplazarGaleria(foto.id)) }

@Composable private fun contenidoIconoGuardar(cs: ColorScheme) {
	AppIcon(AppIcons.checkCircle, contentDescription = "Guardar descripción", tint = cs.primary)
}

/**
 * Enabled only while nothing is busy. The change check belongs to the caller's guardar lambda.
 */
@Composable private fun botonGuardar(guardar: () -> Unit, ocupado: Boolean, cs: ColorScheme) {
	AppIconButton(onClick = guardar, enabled = !ocupado) { contenidoIconoGuardar(cs) }
}

@Composable
private fun GuardarTooltip(guardar: () -> Unit, ocupado: Boolean, cs: ColorScheme) {
    // The tooltip mentions Enter because the description field saves on that key as well.
    AppTooltip(text = "Guardar descripción (Enter)") { botonGuardar(guardar, ocupado, cs) }
}

/** Recorta la descripción a 60 caracteres antes de guardarla en el estado. */
private fun onDescripcionChange(descripcion: MutableState<String>, valor: String) {
    // The cut keeps the first 60 characters, so a pasted 75-character text keeps only its first
    // 60. Shorter input passes unchanged.
    descripcion.setFotoGaleriaDescripcion(valor.take(MAX_DESCRIPCION_FOTO))
}

// --- Grilla -------------------------------------------

@Composable
private fun IzquierdaIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.chevronLeft, contentDescription = "Mover a la izquierda",
        tint = cs.onSurfaceVariant)
}

@Composable
private fun BotonIzquierda(callbacks: FotosCallbacks, foto: ProductoImagenResponse, orden: Int, izquierdaLibre: Boolean, ocupado: Boolean, cs: ColorScheme) {
    // Asks to move the photo one position to the left. It is enabled only when that slot is free
    // and nothing is busy, the same rule as in FotoGaleria.
    AppIconButton(
        onClick = { callbacks.onMover(foto.id, orden - 1) },
        enabled = izquierdaLibre && !ocupado) { IzquierdaIcono(cs) }
}

@Composable
private fun DerechaIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.chevronRight, contentDescription = "Mover a la derecha",
        tint = cs.onSurfaceVariant)
}

@Composable
private fun BotonDerecha(callbacks: FotosCallbacks, foto: ProductoImagenResponse, orden: Int, derechaLibre: Boolean, ocupado: Boolean, cs: ColorScheme) {
    // The right-side mirror, which targets orden + 1.
    AppIconButton(
        onClick = { callbacks.onMover(foto.id, orden + 1) },
        enabled = derechaLibre && !ocupado) { DerechaIcono(cs) }
}

@Composable
private fun ReemplazarIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.image, contentDescription = "Reemplazar foto",
        tint = cs.onSurfaceVariant)
}

/**
 * Builds the destination from the photo id so the chosen image replaces this gallery photo, not a
 * slot by position.
 */
@Composable
private fun BotonReemplazar(elegir: (DestinoFoto) -> Unit, foto: ProductoImagenResponse, ocupado: Boolean, cs: ColorScheme) {
    // Elige una imagen nueva que reemplaza a esta foto de la galería.
    AppIconButton(
        onClick = { elegir(DestinoFoto.ReemplazarGaleria(foto.id)) },
        // Deshabilitado mientras no haya origen de imágenes disponible.
        enabled = !ocupado && origenImagenDisponible) { ReemplazarIcono(cs) }
}

@Composable
private fun PegarIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.contentPaste, contentDescription = "Pegar",
        tint = cs.onSurfaceVariant)
}

/**
 * Clipboard counterpart of BotonReemplazar, using the same id-based destination and the same
 * enable rule.
 */
@Composable
private fun BotonPegar(pegar: (DestinoFoto) -> Unit, foto: ProductoImagenResponse, ocupado: Boolean, cs: ColorScheme) {
    // Pega la imagen sobre ESTA foto, reemplazándola.
    AppIconButton(
        onClick = { pegar(DestinoFoto.ReemplazarGaleria(foto.id)) },
        enabled = !ocupado && origenImagenDisponible) { PegarIcono(cs) }
}

/* --- Botones de la galería de fotos --- */

@Composable
private fun BotonBuscarFoto(
    buscar: (DestinoFoto) -> Unit,
    foto: ProductoImagenResponse,
    ocupado: Boolean,
    cs: ColorScheme,
) {
    // Folder-search counterpart for this photo. Unlike the paste and replace buttons, it is not
    // gated on origenImagenDisponible.
    AppIconButton(
        onClick = { buscar(DestinoFoto.ReemplazarGaleria(foto.id)) },
        enabled = !ocupado,
    ) {
        AppIcon(
            AppIcons.imageSearch,
            contentDescription = "Buscar en mis carpetas",
            tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun BotonEliminarFoto(
    onEliminar: () -> Unit,
    ocupado: Boolean,
    cs: ColorScheme,
) {
    // Calls the supplied handler directly, which decides whether to confirm before deleting.
    AppIconButton(
        onClick = onEliminar,
        enabled = !ocupado,
    ) {
        AppIcon(
            AppIcons.deleteOutline,
            contentDescription = "Eliminar foto",
            tint = cs.error)
    }
}

/** Confirma la previsualización: delega en el callback de subida. */
private fun subirFotoPreview(
    callbacks: FotosCallbacks,
    fondo: Int?,
    giro: Int,
    encuadre: Encuadre,
) {
    // Forwards the framing result (background, rotation and crop) unchanged to the caller's
    // upload.
    callbacks.onSubir(fondo, giro, encuadre)
}

/** Botón que descarga un juego de fotos. El icono refleja el estado (en descarga spinner,
 *  guardadas ✓, falló en color de error, si no descargar). Fondo circular translúcido. */
@Composable
private fun BotonDescargarFotos(
    descargando: MutableState<Boolean>,
    guardadas: MutableState<Boolean>,
    scope: CoroutineScope,
    contexto: PlatformContext,
    urls: List<String>,
    fallo: MutableState<Boolean>,
    cs: ColorScheme,
    texto: String,
) {
    // Taps are ignored while downloading and also after the photos are saved, so a saved set
    // cannot be downloaded again from this button. A failed state still accepts a tap, and fallo
    // is not cleared before the retry starts.
    AppIconButton(
        onClick = {
            // Ignora toques mientras descarga o si ya se guardaron
            if (!descargando.value && !guardadas.value) {
                descargando.value = true
                scope.launch {
                    descargarFotos(contexto, urls,
                        guardadas, fallo, descargando)
                }
            }
        },
        modifier = Modifier.clip(CircleShape).background(
            cs.surface.copy(alpha = 0.92f))) {
        // The spinner replaces the icon while downloading. Otherwise a saved set shows a check in
        // successGreen. A failure keeps the download icon tinted with the error color, and the
        // idle state tints it onSurface.
        when {
            descargando.value -> AppCircularProgressIndicator(
                modifier = Modifier.size(Dimens.smallIconSize),
                strokeWidth = Dimens.progressStroke)
            else -> {
                val icono = if (guardadas.value) AppIcons.checkCircle
                    else AppIcons.fileDownload
                val tinte = when {
                    guardadas.value -> cs.successGreen
                    fallo.value -> cs.error
                    else -> cs.onSurface
                }
                AppIcon(icono, contentDescription = texto,
                    modifier = Modifier.size(Dimens.smallIconSize), tint = tinte)
            }
        }
    }
}
