/*
 * Builds a Compose dialog that edits an image before upload: fill color, quarter turns, flip, zoom
 * and pan, straightening, margin, photo crop, color filters and adjustments, output size and text
 * layers. AppEncuadreImagenDialog decodes the bytes with ProcesadorImagen, keeps each piece of
 * edit state in MutableStates remembered per byte array, and hands them to ContenidoEditor, which
 * lays out header, preview, tool panel and bottom tool bar. Edits go through cambiar, which pushes
 * the prior EstadoEdicion onto a 30-step undo list, merging continuous changes less than 700 ms
 * apart, before storing the new one. Accepting sends fill, turn and framing, minus blank text
 * layers, to onAceptar.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.imagen.AlineacionTexto
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.EstiloTexto
import com.gartadex.TiendaAppSaaS.core.imagen.FiltroImagen
import com.gartadex.TiendaAppSaaS.core.imagen.FuenteTexto
import com.gartadex.TiendaAppSaaS.core.imagen.PellizcoTrackpad
import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.core.imagen.TextoLienzo
import com.gartadex.TiendaAppSaaS.core.imagen.TransformCapa
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColorPickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlin.collections.listOfNotNull
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

/** Márgenes de la imagen. */
private const val MARGEN_SIN = 0

/**
 * Margin values are a percent of the frame side, left empty on each side of the photo. PanelMargen
 * offers MARGEN_SIN, this value and MARGEN_AMPLIO as chips, and etiquetaMargen labels this one
 * "Estándar".
 */
private const val MARGEN_ESTANDAR = 8

/**
 * etiquetaMargen labels any value other than 0 or 8 "Amplio", so this chip and any slider value in
 * between share that label.
 */
private const val MARGEN_AMPLIO = 14

/**
 * Largest margin named here. With 20% on each side the photo keeps 1 − 2·0.20 = 0.6 of the frame
 * side, which is the factorFoto that MarcoEdicion derives from margenPct.
 */
private const val MARGEN_MAXIMO = 20

/** Pasos del historial de deshacer. */
private const val PASOS_DESHACER = 30

/** Zoom mínimo con el que la barra deja de ofrecer "Alejar". */
private const val MIN_ESCALA_FORMA = Encuadre.FACTOR_ALEJAR

/**
 * Editor de imagen: color de fondo, giro, recorte, margen y capas de texto.
 *
 * [onAceptar] devuelve el color de fondo ARGB (o `null`), el giro y el encuadre, sin las capas de
 * texto vacías.
 */
@Composable
fun AppEncuadreImagenDialog(
    bytes: ByteArray,
    titulo: String,
    detalle: String,
    subiendo: Boolean,
    error: String?,
    textoAceptar: String,
    textoAceptando: String,
    onAceptar: (colorFondo: Int?, giro: Int, encuadre: Encuadre) -> Unit,
    onCancelar: () -> Unit,
    onElegirOtra: (() -> Unit)? = null,
    circular: Boolean = false,
    proporcion: Float = 1f,
    // Herramientas del editor; por defecto, las de producto.
    herramientas: Set<HerramientaEditor>? = HerramientaEditor.PRODUCTO,
    // Abre directo en la herramienta de recorte.
    abrirEnRecorte: Boolean = true,
) {
    // The scheme is read once here and passed down to ContenidoEditor, which uses it for the read
    // error, the transparency warning and secondary text.
    val cs = AppTheme.colorScheme

    // Imagen decodificada y su vista previa como bitmap de Compose.
    val original = remember(bytes) { ProcesadorImagen.leer(bytes) }
    // Unrotated preview (giro 0), shown by VisorOriginal while the compare button is held. It is
    // null when decoding fails, because original is then null.
    val originalBitmap = remember(original) {
        original?.let { ProcesadorImagen.vistaPrevia(it, 0).toComposeImageBitmap() }
    }

    // Estado de las mejoras y el historial de deshacer.
    val estado = remember(bytes) { mutableStateOf(EstadoEdicion()) }
    // Undo list of earlier EstadoEdicion values, oldest first. cambiar appends to it and trims it
    // to PASOS_DESHACER, and deshacer pops the last entry. Because it is keyed to bytes, a new
    // image starts with an empty history.
    val historial = remember(bytes) { mutableStateListOf<EstadoEdicion>() }
    // Time mark of the last continuous change. cambiar compares it against 700 ms to decide
    // whether a drag step merges into the previous undo entry, and deshacer clears it.
    val ultimoContinuo = remember(bytes) { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    // Herramienta abierta: Recorte de entrada si abrirEnRecorte, si no ninguna.
    val herramienta = remember(bytes) {
        // Computed once per byte array, so changing abrirEnRecorte afterwards does not move the
        // open tool. A null value means no panel is open, and the side column then shows a prompt
        // to pick a tool.
        mutableStateOf(if (abrirEnRecorte) HerramientaEditor.RECORTAR else null)
    }
    // Si se está mostrando la imagen original.
    val viendoOriginal = remember(bytes) { mutableStateOf(false) }
    // Cuentagotas activo.
    val cuentagotas = remember(bytes) { mutableStateOf(false) }
    // Capa de texto seleccionada y diálogo de escribir texto.
    val textoSel = remember(bytes) { mutableStateOf<Long?>(null) }
    // Non-null while the write-text dialog is open. Its id is null for a new layer and holds the
    // layer id when one is being corrected; borrador carries the text being typed.
    val dialogoTexto = remember(bytes) { mutableStateOf<DialogoTexto?>(null) }

    // giro is read as a plain value so it can key the remember below. A quarter turn changes it
    // and rebuilds the rotated preview, while other edits reuse the cached one.
    val giro = estado.value.giro
    // Vista previa girada; con recorte de foto, la vista es la región recortada y, sin él, la completa.
    val vistaSkia = remember(original, giro) {
        // Rotated Skia preview. It reads estado.value.giro, which equals the giro key in this
        // composition. Both the crop viewer and aplicarRecorteFoto measure against this image, so
        // its width and height are the rotated ones.
        original?.let { ProcesadorImagen.vistaPrevia(it, estado.value.giro) }
    }
    // Compose bitmap of the whole rotated preview. The crop viewer draws this one, so a new crop
    // can be chosen over the full photo even after a crop was applied.
    val vistaCompleta = remember(vistaSkia) { vistaSkia?.toComposeImageBitmap() }
    // Saved photo crop in normalized coordinates. Null means the whole photo is framed.
    val recorteFoto = estado.value.encuadre.recorteFoto
    // Image that the live frame and the framing bar work on: the full rotated preview without a
    // saved crop, or just its cropped region with one. It is null only when decoding failed, and
    // the preview area then shows the read error instead.
    val vista = remember(vistaSkia, recorteFoto) {
        when {
            recorteFoto == null -> vistaCompleta
            vistaSkia != null -> ProcesadorImagen.region(vistaSkia, recorteFoto).toComposeImageBitmap()
            else -> null
        }
    }
    // Recorte de foto en edición.
    val recorteEnEdicion = remember(bytes) { mutableStateOf<RecorteFoto?>(null) }
    // Proporción elegida para el recorte de foto.
    val proporcionFoto = remember(bytes) { mutableStateOf<Float?>(null) }
    // El recorte de foto sólo se permite con proporción 1 y sin forma circular.
    val recorteFotoPermitido = proporcion == 1f && !circular

    // Herramientas ofrecidas, sin `MARGEN` si la proporción no es 1.
    val disponibles = herramientas.orEmpty().filterTo(mutableSetOf()) {
        !(it == HerramientaEditor.MARGEN && proporcion != 1f)
    }

    // Snapshot of the framing for this composition. The panel and bar lambdas built below start
    // from it, so each call works on the framing that was on screen when its lambda was created.
    val e = estado.value.encuadre
    // Hay cambios si el estado difiere del inicial.
    val hayCambios = estado.value != EstadoEdicion()
    // Al aceptar se descartan las capas de texto vacías.
    val aceptar = remember(onAceptar, estado) {
        {
            // Read at click time. The lambda is remembered across recompositions and estado is the
            // same MutableState each time, so reading .value here yields the latest edit rather
            // than the one present when the lambda was built.
            val edicion = estado.value
            // Layers whose texto is blank are dropped, so a layer holding only spaces or line
            // breaks never reaches the caller. Every other field of the framing goes out as
            // stored.
            onAceptar(
                edicion.fondo,
                edicion.giro,
                edicion.encuadre.copy(textos = edicion.encuadre.textos.filter { it.texto.isNotBlank() }),
            )
        }
    }

    // Capa de texto seleccionada.
    val modoTexto = herramienta.value == HerramientaEditor.TEXTO
    // Null when nothing is selected, or when the selected id no longer matches any layer, for
    // example right after that layer is deleted.
    val textoActivo = e.textos.firstOrNull { it.id == textoSel.value }

    // onCancelar is the dismiss callback. The guard below only limits closing by an outside click;
    // the header's Cancel button has its own enabled flag and is greyed out during an upload.
    AppDialog(
        onCancelar,
        maxWidth = 1180.dp,
        // No se puede cerrar mientras se sube la imagen, el cuentagotas está activo o hay una capa de
        // texto seleccionada.
        dismissOnClickOutside = !subiendo && !cuentagotas.value && textoSel.value == null,
    ) {
        // Receives both the MutableStates, which it and the helper functions write, and values
        // derived from them in this composition, such as e, vista and textoActivo. The derived
        // values go stale after the next edit, so handlers that need the latest value read the
        // MutableState.
        ContenidoEditor(
            subiendo = subiendo,
            vista = vista,
            cuentagotas = cuentagotas,
            modoTexto = modoTexto,
            textoSel = textoSel,
            estado = estado,
            ultimoContinuo = ultimoContinuo,
            historial = historial,
            aceptar = aceptar,
            encuadre = e,
            proporcion = proporcion,
            titulo = titulo,
            hayCambios = hayCambios,
            original = original,
            textoAceptar = textoAceptar,
            textoAceptando = textoAceptando,
            viendoOriginal = viendoOriginal,
            onElegirOtra = onElegirOtra,
            onCancelar = onCancelar,
            disponibles = disponibles,
            herramienta = herramienta,
            recorteEnEdicion = recorteEnEdicion,
            dialogoTexto = dialogoTexto,
            cs = cs,
            originalBitmap = originalBitmap,
            vistaCompleta = vistaCompleta,
            circular = circular,
            proporcionFoto = proporcionFoto,
            recorteFotoPermitido = recorteFotoPermitido,
            vistaSkia = vistaSkia,
            textoActivo = textoActivo,
            error = error,
            detalle = detalle,
        )
    }

    // Diálogo para escribir el texto de una capa.
    dialogoTexto.value?.let { dialogo ->
        val alCambiar = remember(dialogoTexto, dialogo) { { v: String -> onTextoEditado(dialogo, dialogoTexto, v) } }
        // The keys are the state holders themselves, so the lambda stays the same object while the
        // dialog is open. confirmarTexto reads and writes their values only when the user
        // confirms.
        val confirmar = remember(dialogoTexto, estado, ultimoContinuo, historial, textoSel) { { confirmarTexto(dialogoTexto = dialogoTexto, estado = estado, historial = historial, ultimoContinuo = ultimoContinuo, textoSel = textoSel) } }
        // Cancelling just clears dialogoTexto. The framing and the undo history are left as they
        // were.
        val alCancelar = remember(dialogoTexto) { { dialogoTexto.value = null } }
        // The dialog shows dialogo.borrador. Each keystroke goes through onTextoEditado, which
        // stores a copy of dialogo with the new draft, so the dialog recomposes with the updated
        // text.
        DialogoEscribirTexto(dialogo = dialogo, onCambio = alCambiar, onConfirmar = confirmar, onCancelar = alCancelar)
    }
}

/** Opciones de fondo del panel: blanco, gris claro, crema, celeste y casi negro. */
private val COLORES_FONDO = listOf(
    0xFFFFFFFF.toInt(), 0xFFF2F2F2.toInt(), 0xFFF5EFE6.toInt(), 0xFFE3F0FA.toInt(), 0xFF111111.toInt(),
)

/** Colores predefinidos para el texto. */
private val COLORES_TEXTO = listOf(
    0xFF15213F.toInt(), // azul profundo
    0xFF2EC4B6.toInt(), // aqua esmeralda
    0xFFD94441.toInt(), // rojo cálido
    0xFFE0A106.toInt(), // ámbar
    0xFF5B3A8E.toInt(), // púrpura
    0x00000000,         // transparente
)

// Fila de encabezado del editor: título, comparar, deshacer, restablecer y acciones.
@Composable
private fun EncabezadoEditor(
    titulo: String,
    hayCambios: Boolean,
    puedeDeshacer: Boolean,
    subiendo: Boolean,
    hayImagen: Boolean,
    textoAceptar: String,
    textoAceptando: String,
    onVerOriginal: (mantenido: Boolean) -> Unit,
    onDeshacer: () -> Unit,
    onRestablecer: () -> Unit,
    onElegirOtra: (() -> Unit)?,
    onCancelar: () -> Unit,
    onAceptar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.dialogContentPadding,
                end = Dimens.spaceExtraLarge,
                top = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the title take all free width, which pushes the buttons to the end of the
        // row.
        AppText(
            text = titulo,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge
        )
        // Comparing only makes sense once something differs from the initial state, and it is
        // blocked during an upload.
        BotonComparar(habilitado = hayCambios && !subiendo, onVerOriginal = onVerOriginal)
        AppTooltip("Deshacer (Ctrl+Z)") {
            // In this editor puedeDeshacer is historial.isNotEmpty(), so the button greys out once
            // the undo list has been emptied.
            IconButton(onClick = onDeshacer, enabled = puedeDeshacer && !subiendo) {
                Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = "Deshacer", tint = cs.primary)
            }
        }
        AppTooltip("Restablecer") {
            // Enabled under the same test as comparing. The reset itself goes through cambiar, so
            // it can be undone.
            IconButton(onClick = onRestablecer, enabled = hayCambios && !subiendo) {
                Icon(Icons.Default.Refresh, contentDescription = "Restablecer", tint = cs.primary)
            }
        }
        Spacer(Modifier.width(Dimens.spaceMedium))
        // The "Elegir otra" button appears only when the caller provided a callback for it.
        if (onElegirOtra != null) {
            AppTextButton(onClick = onElegirOtra, enabled = !subiendo) {
                AppText(text = "Elegir otra")
            }
        }
        AppTextButton(onClick = onCancelar, enabled = !subiendo) {
            AppText(text = "Cancelar")
        }
        // hayImagen is false when the bytes could not be decoded, which keeps the user from
        // accepting with nothing to send.
        AppButton(enabled = hayImagen && !subiendo, onClick = onAceptar) {
            // During an upload a small spinner comes before the label, and textoAceptando replaces
            // textoAceptar.
            if (subiendo) AppLoadingIndicator(Modifier.size(18.dp), color = cs.onPrimary)
            AppText(
                text = textoAceptando.takeIf { subiendo } ?: textoAceptar,
                color = cs.onPrimary,
                style = AppTheme.typography.labelLarge
            )
        }
    }
}

/**
 * Botón que, mientras se mantiene presionado, muestra la imagen **original**.
 */
@Composable
private fun BotonComparar(habilitado: Boolean, onVerOriginal: (mantenido: Boolean) -> Unit) {
    val cs = AppTheme.colorScheme
    AppTooltip("Mant\u00e9n presionado para ver la original") {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(Dimens.touchTarget)
                .then(
                    if (habilitado) Modifier.pointerInput(Unit) {
                        // onPress reports true at touch-down, then suspends in tryAwaitRelease
                        // until the finger lifts or the gesture is cancelled, and then reports
                        // false. The original is therefore visible only while the press lasts.
                        detectTapGestures(
                            onPress = {
                                onVerOriginal(true)
                                tryAwaitRelease()
                                onVerOriginal(false)
                            }
                        )
                    } else Modifier
                )
                .semantics {
                    contentDescription = "Comparar"
                    // When disabled, no pointer handler is attached, and accessibility services
                    // are told the control is disabled.
                    if (!habilitado) disabled()
                }
        ) {
            // The tint switches to onSurfaceVariant when disabled, which is the visual cue that
            // the button is inactive.
            Icon(
                Icons.Default.Visibility,
                contentDescription = null,
                tint = if (habilitado) cs.primary else cs.onSurfaceVariant
            )
        }
    }
}

/**
 * Shows the decoded image with no edits applied, fitted inside the preview area. An "Original"
 * badge in the top-left corner tells the user that the edits are hidden.
 */
@Composable
private fun VisorOriginal(original: ImageBitmap) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // High filter quality keeps the downscaled original sharp while it is compared with the
        // edited view.
        Image(
            bitmap = original,
            contentDescription = "Imagen original",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
            filterQuality = FilterQuality.High,
        )
        AppText(
            "Original",
            modifier = Modifier
                .align(Alignment.TopStart)
                .clip(AppTheme.badgeShape)
                .background(cs.inverseSurface)
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
            color = cs.inverseOnSurface,
            style = AppTheme.typography.labelMedium,
        )
    }
}

/**
 * El encuadre EN VIVO: el cuadro con zoom/paneo/rotación, recortado al
 * rectángulo/círculo. Con [cuentagotas] activo, un toque toma el color de
 * ese punto de la imagen. Sin la herramienta, arrastrar mueve la foto.
 */
@Composable
private fun MarcoEdicion(
    img: ImageBitmap,
    estado: EstadoEdicion,
    proporcion: Float,
    circular: Boolean,
    enabled: Boolean,
    cuentagotas: Boolean,
    onCambio: (Encuadre, Boolean) -> Unit,
    onColorTomado: (Int) -> Unit,
    textos: @Composable (Dp) -> Unit = {},
) {
    // The pointer coroutines below restart only when their keys change. These holders let them
    // read the latest framing and callbacks between restarts without being relaunched on every
    // edit.
    val actual = rememberUpdatedState(estado.encuadre)
    val alCambiar = rememberUpdatedState(onCambio)
    val alTomarColor = rememberUpdatedState(onColorTomado)
    // Pointer position in view pixels, kept only to draw the marker.
    val puntero = remember { mutableStateOf<Offset?>(null) }

    // Disposal happens when any key changes or the frame leaves composition. If the eyedropper was
    // on in that composition, it then sends the current framing as a continuous change, and
    // cambiar drops it when it equals the stored framing.
    DisposableEffect(img, enabled, cuentagotas, proporcion) {
        onDispose { if (cuentagotas) alCambiar.value(actual.value, true) }
    }

    // factorFoto below is the share of the frame side left for the photo. With an 8% margin it is
    // 1 − 2·0.08 = 0.84.
    val encuadre = estado.encuadre
    // Fracción del cuadro que ocupa la foto tras restar el margen de ambos lados.
    val factorFoto = 1f - 2f * encuadre.margenPct / 100f
    val filtro = encuadre.filtro
    val brillo = encuadre.brillo
    val contraste = encuadre.contraste
    val saturacion = encuadre.saturacion
    // Rebuilt only when the filter or one of the three adjustments changes. A null matrizColor
    // means the photo is drawn with no color filter.
    val filtroColor = remember(filtro, brillo, contraste, saturacion) {
        encuadre.matrizColor?.let { ColorFilter.colorMatrix(ColorMatrix(it)) }
    }
    // A dark translucent stroke under a light one keeps the guides and the pointer marker visible
    // over both light and dark photos.
    val guiaBorde = Color.Black.copy(alpha = 0.35f)
    val guia = Color.White.copy(alpha = 0.85f)

        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Width that fits both constraints at the frame's proportion; Float.MAX_VALUE makes
            // the frame fill the area instead. With 600×400 dp available, proporcion 1 gives 400
            // dp, and 16:9 gives min(600, 711) = 600 dp wide by 337.5 dp high.
            val w = if (proporcion != Float.MAX_VALUE) minOf(maxWidth, maxHeight * proporcion) else maxWidth
            val marco = if (proporcion != Float.MAX_VALUE) {
                // requiredSize ignores the incoming constraints, so the frame keeps exactly w by w
                // / proporcion.
                Modifier.requiredSize(w, w / proporcion)
            } else {
                Modifier.fillMaxSize()
            }
            // Stacks the checker, the clipped canvas, the text layers and the pointer marker in
            // that order, so later children draw over earlier ones.
            Box(modifier = marco) {
                // Sin fondo: cuadros neutros; un color fijo pinta todo el marco con él.
                if (estado.fondo == null) Damero(Modifier.matchParentSize())
                // Clipping comes before the background, so both the fill color and the drawn photo
                // stop at the frame outline. The three pointer handlers share the same keys and
                // restart together.
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(if (circular) CircleShape else RectangleShape)
                        .background(estado.fondo?.let { Color(it) } ?: Color.Transparent)
                        .pointerInput(enabled, cuentagotas, img, factorFoto, proporcion) {
                            // Each handler returns at once when editing is off, which leaves the
                            // frame inert during an upload or while the text tool owns the
                            // gestures.
                            if (!enabled) return@pointerInput
                            if (cuentagotas) {
                                // If colorEnPunto returns null, no color is reported.
                                tomarColorEnPunto(img, actual, alTomarColor)
                            } else {
                                // Without the eyedropper, taps go to toqueMarco, together with the
                                // photo factor, the image, the proportion and the updated-state
                                // holders.
                                toqueMarco(factorFoto, img, proporcion, alCambiar, actual)
                            }
                        }
                        .pointerInput(enabled, cuentagotas, img, factorFoto, proporcion) {
                            // With the eyedropper on, this drag handler returns, so only the tap
                            // handler above responds and dragging cannot move the photo while a
                            // color is being picked.
                            if (!enabled || cuentagotas) return@pointerInput
                            arrastreMarco(factorFoto, img, proporcion, alCambiar, actual)
                        }
                        .pointerInput(enabled, cuentagotas, img, factorFoto, proporcion) {
                            // Rueda y trackpad: zoom anclado al cursor o desplazamiento de la foto.
                            if (!enabled || cuentagotas) return@pointerInput
                            // EntradaEncuadre also receives the puntero state, which the marker
                            // further down reads for its position.
                            with(EntradaEncuadre(factorFoto, img, proporcion, puntero, alCambiar, actual)) { invoke() }
                        },
                ) {
                    // Draws the photo and guides using the frame factor and the color filter. The
                    // text layers that follow are inset by w·margenPct/100, for example 32 dp for
                    // a 400 dp frame at 8%, which matches the photo's margin.
                    dibujarMarcoEdicion(factorFoto, circular, guiaBorde, guia, encuadre, img, filtroColor)
                }
                // Textos sobre el encuadre, con el margen en dp.
                textos(w * encuadre.margenPct / 100f)
                // The marker is hidden while the eyedropper is active.
                if (!cuentagotas) {
                    // Marca la posición del puntero.
                    puntero.value?.let { p ->
                        Box(
                            modifier = Modifier
                                .offset { IntOffset((p.x - 11).toInt(), (p.y - 11).toInt()) }
                                .size(22.dp)
                                .border(3.dp, guiaBorde, CircleShape)
                                .border(2.dp, guia, CircleShape),
                        )
                    }
                }
            }
        }
}

/** Boterita al centro con la miniatura del resultado: blanco circular/cuadrada o
 *  blanco con un rectángulo de marca detrás, según el producto. */
@Composable
private fun Etiqueta(bitmap: ImageBitmap, alta: Dp, ancho: Dp, circular: Boolean) {
    // RoundedCornerShape(50) rounds each corner by half the side, which turns a square into a
    // circle and a rectangle into a pill.
    val util = if (circular) RoundedCornerShape(50) else RectangleShape
    Box(
        modifier = Modifier
            .requiredSize(ancho, alta)
            .shadow(3.dp, util)
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // Only the non-circular version puts a translucent dark box at 85% of the size behind the
        // thumbnail.
        if (!circular) {
            Box(
                Modifier
                    .fillMaxSize(0.85f)
                    .background(Color.Black.copy(alpha = 0.85f)),
            )
        }
        // Padding comes before clipping, which leaves a thin white rim. Crop fills the inner area
        // and trims whatever overflows it.
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = Modifier
                .padding(if (circular) 2.dp else 3.dp)
                .fillMaxSize()
                .clip(util),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Small translucent black caption in labelMedium.
 */
@Composable
private fun Rotulo(texto: String) = AppText(
    text = texto,
    color = Color.Black.copy(alpha = 0.55f),
    style = AppTheme.typography.labelMedium,
)

/**
 * Botón cuadrado para las herramientas verticales del modal (icono arriba,
 * etiqueta abajo); el rellenado de fondo marca la herramienta activa.
 */
@Composable
private fun BotonHerramienta(
    icono: ImageVector,
    etiqueta: String,
    activo: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Modifier order matters here. Clip comes first, so the active fill and the click area follow
    // the rounded shape, and sizeIn after clickable still keeps the target at least 64 dp. Merged
    // semantics expose the icon and the label as one selectable button.
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .then(if (activo) Modifier.background(cs.primary) else Modifier)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClickLabel = etiqueta,
                onClick = onClick,
            )
            .sizeIn(minWidth = 64.dp, minHeight = 64.dp)
            .padding(horizontal = Dimens.spaceSmall, vertical = Dimens.spaceSmall)
            .semantics(mergeDescendants = true) { selected = activo },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon has no description of its own; the label and onClickLabel carry the meaning for
        // accessibility.
        Icon(
            icono,
            contentDescription = null,
            tint = if (activo) cs.onPrimary else cs.primary,
        )
        AppText(
            etiqueta,
            color = if (activo) cs.onPrimary else cs.onSurface,
            style = AppTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

// Crop panel of the image dialog, PanelRecorte, with its zoom, angle, background and
// photo-crop controls. Members declared elsewhere that it uses:
// @Composable private fun FilaDeslizador(etiqueta: String, contenido: @Composable RowScope.() -> Unit)
// private fun etiquetaProporcion(ratio: Float): String
// @Composable private fun contenidoZoom(e: Encuadre, onZoom: (Float) -> Unit, minimo: Float, habilitado: Boolean, onCentrar: () -> Unit, scope: RowScope)
// Also used by name only: ListaOpciones, SelectorColores, contenidoEnderezar.

@Composable
private fun PanelRecorte(
    img: ImageBitmap,
    estado: EstadoEdicion,
    proporcion: Float,
    circular: Boolean,
    habilitado: Boolean,
    onZoom: (Float) -> Unit,
    onAngulo: (Float) -> Unit,
    onAnguloCero: () -> Unit,
    onCentrar: () -> Unit,
    onCentrarConMargen: () -> Unit,
    onFondo: (Int?) -> Unit,
    onCuentagotas: () -> Unit,
    recorteFotoPermitido: Boolean,
    recorteEnEdicion: RecorteFoto?,
    proporcionFoto: Float?,
    onRecortarFoto: (Boolean) -> Unit,
    onCandado: (Boolean) -> Unit,
    onFotoEntera: () -> Unit,
    onAplicarRecorteFoto: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val e = estado.encuadre
    // Smallest zoom for this image and proportion, as reported by the framing. It becomes the
    // lower end of the zoom slider.
    val minimo = e.zoomMinimo(img.width, img.height, proporcion)

    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = "Proporción",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
        )
        // A circular frame overrides the ratio label. Otherwise etiquetaProporcion turns the ratio
        // into text such as 1:1 or 16:9.
        AppText(
            text = if (circular) "Circular" else etiquetaProporcion(proporcion),
            style = AppTheme.typography.labelLarge,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }

    // Si se permite recortar la foto: conservarla entera o elegir una parte.
    if (recorteFotoPermitido) {
        // Two choices: keep the whole photo or pick a crop. The marked option shows whether a crop
        // is being edited right now, not whether one was saved. A pick calls onRecortarFoto, which
        // the editor maps to onRecorteActivo.
        ListaOpciones(
            opciones = listOf(false, true),
            seleccionada = recorteEnEdicion != null,
            habilitado = habilitado,
            etiqueta = ({ opcion -> if (opcion) "Elegir recorte" else "Conservar entera" }),
            onSeleccion = onRecortarFoto,
        )
    }

    // While a crop is being edited, the panel shows only the crop controls. Zoom, centering, fill
    // and straightening come back once the crop is applied or cancelled.
    if (recorteEnEdicion != null) {
        // Candado de la proporción del recorte: bloqueada mientras haya proporcionFoto.
        val bloqueada = proporcionFoto != null
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Toggling the chip goes to onProporcionActiva, which either stores the crop's current
            // width-to-height ratio in image pixels or clears it. RecorteOverlay passes a stored
            // ratio on to its corner drags.
            AppFilterChip(
                selected = bloqueada,
                onClick = { onCandado(!bloqueada) },
                label = { AppText(if (bloqueada) "Ajustado al marco" else "Bloquear") },
                enabled = habilitado,
            )
            // Sets the edited crop to the full photo and unlocks the ratio. The button is disabled
            // when the crop already covers the whole photo.
            AppTextButton(
                onClick = onFotoEntera,
                enabled = habilitado && recorteEnEdicion != RecorteFoto.COMPLETA,
            ) { AppText("Foto entera") }
        }
        // Acciones explícitas del modo recorte: descartar o confirmar el recorte.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Leaves crop mode by sending false, which discards the crop being edited without
            // touching the saved framing or the undo history.
            AppTextButton(
                onClick = { onRecortarFoto(false) },
                enabled = habilitado,
                modifier = Modifier.weight(1f),
            ) { AppText("Cancelar") }
            // Applying records the crop through cambiar, so it can be undone, and then leaves crop
            // mode.
            AppButton(
                onClick = onAplicarRecorteFoto,
                enabled = habilitado,
                modifier = Modifier.weight(1f),
            ) { AppText("Aplicar recorte") }
        }
        AppText(
            text = "Elige la parte de la foto que quieres usar: arrastra las esquinas para ajustar el marco o muévelo desde el centro. Al aplicar queda centrada en el cuadro con relleno alrededor.",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
    } else {

    // Zoom, con el mínimo que cubre el marco y la acción de centrar.
    FilaDeslizador("Zoom") {
        // Zoom row: the slider plus a Centrar button, which the editor wires to onLlenar.
        FilaZoom(
            e = e,
            onZoom = onZoom,
            minimo = minimo,
            habilitado = habilitado,
            onCentrar = onCentrar,
        )
    }

    // Centrar el contenido dejando un breve margen alrededor.
    AppTextButton(onClick = onCentrarConMargen, enabled = habilitado) {
        AppText("Centrar con margen")
    }

    // Relleno que rodea a la foto, visible solo cuando la foto no cubre el marco.
    if (!e.cubreMarco(img.width, img.height, proporcion)) {
        // The fill picker appears only when the photo leaves part of the frame uncovered;
        // otherwise the fill would never be visible.
        SelectorColores(
            titulo = "Relleno",
            actual = estado.fondo,
            habilitado = habilitado,
            conTransparente = true,
            onColor = onFondo,
            onCuentagotas = onCuentagotas,
        )
    }

    // Straightening slider limited to ±45° by FilaAngulo. Its button shows the current angle and
    // resets it to zero.
    FilaDeslizador("Enderezar") { FilaAngulo(e, onAngulo, habilitado, onAnguloCero) }

    AppText(
        text = "Arrastra la foto para ubicarla donde quieras; lo que no cubra lleva el relleno. Acerca o aleja pellizcando en el trackpad, con la rueda del mouse, +/−, la barra bajo la foto o doble clic.",
        style = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant,
    )
    }
}

@Composable
private fun PanelMargen(
    estado: EstadoEdicion,
    habilitado: Boolean,
    onMargen: (Int, Boolean) -> Unit,
    onFondo: (Int?) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val pct = estado.encuadre.margenPct
    // Chips for 0, 8 and 14%. A slider value such as 5% matches none of them, so no chip is
    // marked. A chip sends continuo false, which gives it an undo entry of its own.
    ListaOpciones(
        opciones = listOf(MARGEN_SIN, MARGEN_ESTANDAR, MARGEN_AMPLIO),
        seleccionada = pct,
        habilitado = habilitado,
        etiqueta = { if (it == MARGEN_SIN) "Sin margen" else "$it%" },
        onSeleccion = { onMargen(it, false) },
    )
    FilaDeslizador("Aire") {
        // The Aire range of 0 to 24 with 23 steps stops only on whole numbers (25 positions), so
        // toInt() loses nothing. Dragging reports true as the second argument, while a chip pick
        // reports false.
        Slider(
            value = pct.toFloat(), onValueChange = { onMargen(it.toInt(), true) },
            valueRange = 0f..24f, steps = 23, enabled = habilitado,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        Text("$pct%", color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
    }
    // With any margin above zero, the margin color picker appears. A null fondo is shown with the
    // first palette color marked, but nothing is stored until the user picks a color.
    if (pct > 0) {
        SelectorColores(
            titulo = "Color del margen",
            actual = estado.fondo ?: COLORES_FONDO.first(),
            habilitado = habilitado,
            conTransparente = false,
            onColor = onFondo,
        )
    }
    // Help text that explains what the margin is for.
    AppText(
        text = "Aleja la foto y la deja centrada con aire alrededor. Útil cuando el producto " +
            "queda pegado a los bordes.",
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}

@Composable
private fun PanelFiltros(
    img: ImageBitmap,
    actual: FiltroImagen,
    habilitado: Boolean,
    onFiltro: (FiltroImagen) -> Unit,
) {
    val cs = AppTheme.colorScheme
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // One thumbnail per FiltroImagen entry, in declaration order. A tap sends that filter, and
        // onFiltro records it as a discrete change.
        FiltroImagen.entries.forEach { filtro ->
            val seleccionado = filtro == actual
            Column(
                modifier = Modifier
                    .semantics {
                        contentDescription = filtro.etiqueta
                        // The unselected entries get an empty stateDescription, so only the
                        // selected one is announced as selected.
                        stateDescription = if (seleccionado) "Seleccionado" else ""
                    }
                    .clip(MaterialTheme.shapes.small)
                    .clickable(enabled = habilitado) { onFiltro(filtro) }
                    .widthIn(min = 76.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .border(
                            width = if (seleccionado) Dimens.borderWidthSelected
                            else Dimens.borderWidthDefault,
                            color = if (seleccionado) cs.primary else cs.outlineVariant,
                            shape = MaterialTheme.shapes.extraSmall,
                        )
                        .padding(Dimens.borderWidthSelected),
                ) {
                    // aplicarFiltro renders the whole image through the filter matrix and
                    // remembers the result per image and filter; the 72 dp box then crops it.
                    Image(
                        bitmap = aplicarFiltro(img, filtro),
                        contentDescription = filtro.etiqueta,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                AppText(
                    text = filtro.etiqueta,
                    color = if (seleccionado) cs.primary else cs.onSurface,
                    style = AppTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
private fun PanelAjustes(
    e: Encuadre,
    habilitado: Boolean,
    onBrillo: (Float) -> Unit,
    onContraste: (Float) -> Unit,
    onSaturacion: (Float) -> Unit,
    onRestablecer: () -> Unit,
) {
    // Each slider runs from −1 to 1 with 0 as neutral. Their handlers record continuous changes,
    // so one drag collapses into a single undo entry.
    SliderAjuste("Brillo", e.brillo, onBrillo, habilitado)
    SliderAjuste("Contraste", e.contraste, onContraste, habilitado)
    SliderAjuste("Saturación", e.saturacion, onSaturacion, habilitado)
    // The reset button appears only when hayAjustes reports that an adjustment differs from
    // neutral.
    if (e.hayAjustes) {
        AppTextButton(onClick = onRestablecer, enabled = habilitado) {
            Text("Restablecer ajustes")
        }
    }
}

/** Slider con etiqueta y valor en %. */
@Composable
private fun SliderAjuste(
    etiqueta: String,
    valor: Float,
    onCambio: (Float) -> Unit,
    habilitado: Boolean,
) {
    val cs = AppTheme.colorScheme
    FilaDeslizador(etiqueta) {
        Slider(
            value = valor,
            onValueChange = onCambio,
            valueRange = -1f..1f,
            steps = 0,
            enabled = habilitado,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        // Value label: 0.25 shows "+25%", −0.5 shows "-50%" with the sign taken from the number,
        // and −0.004 truncates to 0 and shows "0%".
        Text(
            text = "${if (valor > 0) "+" else ""}${(valor * 100).toInt()}%",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
    }
}

/** Selector del color de fondo, con la opción de dejarlo transparente. */
@Composable
private fun PanelFondo(
    fondo: Int?,
    habilitado: Boolean,
    onFondo: (Int?) -> Unit,
) {
    // This picker offers transparency but no eyedropper, because onCuentagotas keeps its null
    // default.
    SelectorColores(
        titulo = "Fondo (para imágenes con transparencia)",
        actual = fondo,
        habilitado = habilitado,
        conTransparente = true,
        onColor = onFondo,
    )
    AppText(
        text = "Transparente conserva la imagen tal cual; un color liso luce mejor en el catálogo.",
        color = AppTheme.colorScheme.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}

/**
 * Tab "Tamaño": qué tan grande se GUARDA la foto final (lado mayor capeado).
 */
@Composable
private fun PanelTamano(
    anchoOriginal: Int,
    altoOriginal: Int,
    estado: EstadoEdicion,
    proporcion: Float,
    habilitado: Boolean,
    onLado: (Int?) -> Unit,
) {
    val e = estado.encuadre
    // A 90° or 270° turn swaps width and height; 0° and 180° keep them.
    val girada = estado.giro % 180 != 0
    val ow = if (girada) altoOriginal else anchoOriginal
    val oh = if (girada) anchoOriginal else altoOriginal
    // Without a saved crop, the whole photo counts through RecorteFoto.COMPLETA.
    val r = e.recorteFoto ?: RecorteFoto.COMPLETA
    // Pixel size of the cropped area, never below 1, so the divisions below stay finite. For
    // example, 3000 px × 0.5 gives 1500.
    val recortadoW = (ow * r.ancho).roundToInt().coerceAtLeast(1)
    val recortadoH = (oh * r.alto).roundToInt().coerceAtLeast(1)
    val marcoW = 1f
    // The frame is measured in units where its width is 1. For proporcion 2, its height is 0.5.
    val marcoH = 1f / proporcion
    // Scale at which the cropped photo is drawn into that unit frame, as computed by the framing.
    val s = e.escala(recortadoW, recortadoH, marcoW, marcoH)
    // Encuadre = cuánto de la foto ORIGINAL cabe en el marco. El tope evita AUMENTAR
    // (escala máx 1): capar por lado sin ampliar.
    val tope = min(1f / s, max(recortadoW, recortadoH) / max(1f, marcoH))
    // Photo share of the frame after both margins, for example 0.84 at 8%.
    val marco = 1f - 2f * e.margenPct / 100f
    // Estimated longest side of the saved image. With s = 0.0005 and a 2000 px longest crop side,
    // tope = min(2000, 2000/1) = 2000. With an 8% margin the result is round(2000 / 0.84 · 1) =
    // 2381.
    val ladoActual = (tope / marco * max(1f, marcoH)).roundToInt()

    // A stored ladoSalida that matches no entry falls back to ORIGINAL as the marked option.
    val actual = EscalaSalida.entries.firstOrNull { it.maxLado == e.ladoSalida } ?: EscalaSalida.ORIGINAL

    // Each option's detail says whether that cap would shrink this image, which holds when
    // ladoActual is above it. ORIGINAL and any entry without a cap never shrink. With ladoActual
    // 2381, a 1600 px cap reads "Se reduce a 1600 px".
    ListaOpciones<EscalaSalida>(
        opciones = EscalaSalida.entries,
        seleccionada = actual,
        habilitado = habilitado,
        etiqueta = { eS -> if (eS == EscalaSalida.ORIGINAL) "Original" else "Máx ${eS.maxLado} px" },
        detalle = { eS ->
            val lado = if (eS == EscalaSalida.ORIGINAL) false else ladoActual > (eS.maxLado ?: ladoActual)
            if (lado) "Se reduce a ${eS.maxLado} px · el detalle ya cabe en la nitidez del lienzo"
            else "Calidad final de esta imagen (menos recortada)"
        },
        onSeleccion = { onLado(it.maxLado) },
    )
    AppText(
        "Tamaño máximo del lado mayor al guardar. Menor tamaño = archivo más liviano. Cada pantalla tiene además su propio tope.",
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/** Lista vertical de opciones con radio. */
@Composable
private fun <T> ListaOpciones(
    opciones: List<T>,
    seleccionada: T,
    habilitado: Boolean,
    etiqueta: (T) -> String,
    detalle: ((T) -> String)? = null,
    onSeleccion: (T) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column {
        // remember inside the loop is tied to position, so each row keeps its interaction source
        // only as long as the option list keeps its order.
        opciones.forEach { opcion ->
            val interaccion = remember { MutableInteractionSource() }
            // The whole row is the click target and carries the radio-button role. It has no
            // ripple; appHover gives the feedback through the same interaction source.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier.fillMaxWidth()
                        .height(Dimens.controlHeight)
                        .clip(AppTheme.shapes.small)
                        .appHover(enabled = habilitado, interactionSource = interaccion)
                        .clickable(
                            interactionSource = interaccion,
                            indication = null,
                            enabled = habilitado,
                            role = Role.RadioButton,
                            onClick = { onSeleccion(opcion) },
                        )
                        .padding(end = Dimens.spaceMedium),
            ) {
                // onClick is null, so clicks go to the row and one option never has two handlers.
                AppRadioButton(
                    selected = opcion == seleccionada,
                    onClick = null,
                    habilitado = habilitado,
                )
                AppText(
                    text = etiqueta(opcion),
                    style = AppTheme.typography.bodyMedium,
                    color = cs.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // The detail text is optional and sits at the end of the row.
                detalle?.let {
                    AppText(
                        text = it(opcion),
                        style = AppTheme.typography.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

// Slider row: a fixed-width label followed by caller-supplied row content.
@Composable
private fun FilaDeslizador(
    etiqueta: String,
    contenido: @Composable RowScope.() -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The fixed 76 dp label keeps the sliders of consecutive rows aligned whatever the label
        // length.
        AppText(etiqueta, Modifier.width(76.dp), AppTheme.colorScheme.onSurface, style = AppTheme.typography.labelMedium)
        contenido()
    }
}

@Composable
private fun SelectorColores(
    titulo: String,
    actual: Int?,
    habilitado: Boolean,
    /** Incluye la opción "sin color" (transparente). */
    conTransparente: Boolean,
    onColor: (Int?) -> Unit,
    /** Acción del cuentagotas; si es null no se ofrece. */
    onCuentagotas: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    // Open state of the free color picker. It is local to this selector, so each instance keeps
    // its own.
    var pickerAbierto by remember { mutableStateOf(false) }
    // ¿El color actual no está en la paleta fija? → queda como color "personalizado".
    val personalizado = actual?.takeIf { it !in COLORES_FONDO }

    // Paleta dentro de un FlowRow: envuelve los círculos a filas según el ancho disponible, en vez
    // de desbordar.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            titulo,
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Transparency is the marked option when actual is null.
            if (conTransparente) {
                OpcionColor(
                    seleccionado = actual == null,
                    habilitado = habilitado,
                    ayuda = null,
                    onClick = { onColor(null) },
                ) {
                    Box(Modifier.fillMaxSize().background(cs.surfaceVariant))
                }
            }
            // A palette swatch is marked only on an exact ARGB match. Any other non-null value
            // marks the custom cell instead.
            COLORES_FONDO.forEach { color ->
                OpcionColor(
                    seleccionado = actual == color,
                    habilitado = habilitado,
                    ayuda = null,
                    onClick = { onColor(color) },
                ) {
                    Box(Modifier.fillMaxSize().background(Color(color)))
                }
            }
            // Color libre: abre el selector de color.
            OpcionColor(
                seleccionado = personalizado != null,
                habilitado = habilitado,
                ayuda = null,
                onClick = { pickerAbierto = true },
            ) {
                // The custom cell previews the current custom color, or plain surface when the
                // color is null or comes from the palette.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(if (personalizado != null) Color(personalizado) else cs.surface),
                )
            }
            // The eyedropper cell appears only when a callback exists, and it is never marked
            // selected.
            if (onCuentagotas != null) {
                OpcionColor(
                    seleccionado = false,
                    habilitado = habilitado,
                    ayuda = null,
                    onClick = onCuentagotas,
                ) {}
            }
        }
    }

    // The picker starts from the custom color, or from white. The chosen color is converted to
    // ARGB, sent through onColor, and the picker closes; dismissing closes it without a change.
    if (pickerAbierto) {
        AppColorPickerDialog(
            colorInicial = if (personalizado != null) Color(personalizado) else Color.White,
            onDismiss = { pickerAbierto = false },
            onColorSeleccionado = { picked, _ ->
                onColor(picked.toArgb())
                pickerAbierto = false
            },
        )
    }
}

@Composable
private fun OpcionColor(
    seleccionado: Boolean,
    habilitado: Boolean,
    /** Texto de ayuda (tooltip). Sin ayuda no hay tooltip. */
    ayuda: String?,
    onClick: () -> Unit,
    contenido: @Composable BoxScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    val interaccion = remember { MutableInteractionSource() }
    // Clip, then border, then clickable: the border and the ripple both follow the circle, and the
    // border width and color mark the selection.
    val circulo: @Composable () -> Unit = {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(Dimens.iconMedium)
                .clip(CircleShape)
                .border(
                    width = if (seleccionado) 2.dp else 1.dp,
                    color = if (seleccionado) cs.tertiary else cs.outline,
                    shape = CircleShape,
                )
                .clickable(
                    enabled = habilitado,
                    interactionSource = interaccion,
                    indication = ripple(),
                    onClick = onClick,
                ),
            content = contenido,
        )
    }
    // Only cells that have help text are wrapped in a tooltip.
    if (ayuda != null) AppTooltip(ayuda) { circulo() } else circulo()
}

@Composable
private fun BarraEncuadre(
    img: ImageBitmap,
    estado: EstadoEdicion,
    proporcion: Float,
    habilitado: Boolean,
    cuentagotas: Boolean,
    onEncuadre: (Encuadre, Boolean) -> Unit,
    onFondo: (Int?) -> Unit,
    onCuentagotas: (Boolean) -> Unit,
) {
    // Reads MaterialTheme's scheme directly rather than AppTheme's.
    val cs = MaterialTheme.colorScheme
    // While picking a color with the eyedropper only the cancel action is shown.
    if (cuentagotas) {
        AppCard(simpleColor = true, color = cs.surfaceContainer, modifier = Modifier.fillMaxWidth()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(AppTheme.spacing.md),
            ) {
                // Cancel turns the eyedropper off and leaves the fill untouched.
                AppTextButton(onClick = { onCuentagotas(false) }) {
                    AppText("Cancelar", color = cs.inversePrimary)
                }
            }
        }
        // Returning here keeps the zoom buttons hidden while a color is being picked.
        return
    }
    val e = estado.encuadre
    // Floor for the zoom-out button, which is Encuadre.FACTOR_ALEJAR through MIN_ESCALA_FORMA.
    val minimo = MIN_ESCALA_FORMA
    AppCard(simpleColor = true, color = cs.surfaceContainer, modifier = Modifier.fillMaxWidth()) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(AppTheme.spacing.md),
        ) {
            // Each tap divides the zoom by 1.2 through conZoom and records a discrete change. The
            // 0.1% tolerance disables the button once the zoom is within rounding of the floor;
            // with a floor of 0.5, anything at or below 0.5005 disables it.
            AppTooltip("Alejar") {
                AppIconButton(
                    onClick = { onEncuadre(e.conZoom(e.zoom / 1.2f, img.width, img.height, proporcion), false) },
                    enabled = habilitado && e.zoom > minimo * 1.001f,
                ) { AppIcon(AppIcons.remove, "Alejar", tint = cs.onSurfaceVariant) }
            }
            Spacer(Modifier.width(AppTheme.spacing.xs))
            AppTooltip("Acercar") {
                // Multiplies by 1.2 per tap, so 1 becomes 1.2 and then 1.44. The button is
                // disabled from 8 upward, the same top as the zoom slider.
                AppIconButton(
                    onClick = { onEncuadre(e.conZoom(e.zoom * 1.2f, img.width, img.height, proporcion), false) },
                    enabled = habilitado && e.zoom < 8f,
                ) { AppIcon(AppIcons.add, "Acercar", tint = cs.onSurfaceVariant) }
            }
        }
    }
}

/**
 * Color (ARGB opaco) del píxel de [img] que queda bajo el punto [p] del lienzo de
 * [ancho]x[alto] con el encuadre [e] aplicado (margen, escala, centro, giro y volteo),
 * pasado por la matriz de color del encuadre. Null si el punto cae fuera de la imagen.
 */
internal fun colorEnPunto(img: ImageBitmap, e: Encuadre, p: Offset, ancho: Float, alto: Float): Int? {
    // Photo share of the canvas after the margin on both sides; the photo frame below is the
    // canvas scaled by it and centered.
    val f = 1f - 2f * e.margenPct / 100f
    val marcoW = ancho * f
    val marcoH = alto * f
    // Photo scale and center offset in canvas pixels, both taken from the framing at this frame
    // size.
    val escala = e.escala(img.width, img.height, marcoW, marcoH)
    val (cx, cy) = e.centro(marcoW, marcoH)
    // Position relative to the photo center: subtract the half-margin inset and the center offset.
    // On a 400 px canvas with a 10% margin, marcoW is 320 and the inset is 40.
    val x = p.x - (ancho - marcoW) / 2 - cx
    val y = p.y - (alto - marcoH) / 2 - cy
    // Giro inverso para volver del lienzo a las coordenadas de la imagen.
    val rad = -e.angulo * Math.PI / 180.0
    // Cosine and sine of the negated angle, which undo the photo's rotation.
    val c = Math.cos(rad).toFloat()
    val s = Math.sin(rad).toFloat()
    // Rotates back and divides by the scale to get image pixels measured from the center. At 90°,
    // c = 0 and s = −1, so canvas (10, 0) becomes (0, −10/escala).
    var ix = (x * c - y * s) / escala
    val iy = (x * s + y * c) / escala
    // For a flipped photo, x is mirrored around the center.
    if (e.volteado) ix = -ix
    // Shifts from center-based to corner-based coordinates, so the photo center maps to (width/2,
    // height/2).
    val px = (ix + img.width / 2f).toInt()
    val py = (iy + img.height / 2f).toInt()
    // Points past any edge of the image return null, so the eyedropper reports nothing there.
    if (px in 0 until img.width && py in 0 until img.height) {
        val pixel = IntArray(1)
        // Reads a single pixel, as packed ARGB, into a one-element array.
        img.readPixels(pixel, px, py, 1, 1)
        val argb = pixel[0]
        // Channels as 0–255 floats in R, G, B, A order, the order in which the 4×5 matrix rows
        // consume them.
        val canales = floatArrayOf(
            (argb shr 16 and 0xff).toFloat(),
            (argb shr 8 and 0xff).toFloat(),
            (argb and 0xff).toFloat(),
            (argb ushr 24 and 0xff).toFloat(),
        )
        val m = e.matrizColor

        // Fila [i] de la matriz de color 4x5 aplicada a los canales RGBA.
        fun canal(i: Int): Int {
            // Without a matrix, the channel value comes from colorEnPuntoCanal.
            if (m == null) return colorEnPuntoCanal(m, canales, i)
            // The rows are stored one after another, five floats each, so row i starts at i·5; the
            // fifth value is an added offset.
            val base = i * 5
            val v = m[base] * canales[0] + m[base + 1] * canales[1] + m[base + 2] * canales[2] +
                m[base + 3] * canales[3] + m[base + 4]
            // The value is clamped to 0–255 and truncated, so results outside the range never wrap
            // around.
            return v.coerceIn(0f, 255f).toInt()
        }

        // Alpha is forced to 0xFF, so the returned color is opaque even when the source pixel was
        // translucent. Only rows 0 to 2 are evaluated.
        return (0xff shl 24) or (canal(0) shl 16) or (canal(1) shl 8) or canal(2)
    }
    return null
}

/**
 * Shows the full rotated preview at its own aspect ratio, with the crop overlay covering the same
 * box, so normalized crop fractions line up with the image.
 */
@Composable
private fun VisorRecorteFoto(
    img: ImageBitmap,
    recorte: RecorteFoto,
    proporcionFoto: Float?,
    habilitado: Boolean,
    onCambio: (RecorteFoto) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // La caja conserva el ratio de la foto y ocupa todo el espacio disponible.
        val ratioFoto = img.width.toFloat() / img.height

        // aspectRatio before fillMaxSize makes the box as large as fits while keeping the photo's
        // ratio.
        Box(
            Modifier
                .aspectRatio(ratioFoto)
                .fillMaxSize()
                .clipToBounds(),
            contentAlignment = Alignment.Center,
        ) {
            // FillBounds does not distort here, because the box already has the image's ratio.
            Image(
                bitmap = img, contentDescription = "Foto recortada",
                contentScale = ContentScale.FillBounds, modifier = Modifier.fillMaxSize(),
            )
            // Recuadro de corte arrastrable con control por esquinas.
            RecorteOverlay(
                recorte = recorte,
                proporcionFoto = proporcionFoto,
                habilitado = habilitado,
                onCambio = onCambio,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * El recuadro de corte interactivo. El control usa movimiento directo (sin inercia):
 *  - Esquinas: arrastrar cerca de una esquina la mueve, respetando [proporcionFoto] si la hay.
 *  - Mover: arrastrar dentro del recuadro lo desplaza.
 *  - Fuera del recuadro y lejos de las esquinas no se hace nada ([ModoArrastre.NINGUNO]).
 * Emite el recorte normalizado [0..1] del lienzo completo. Con [habilitado] false no
 * responde a gestos.
 */
@Composable
private fun RecorteOverlay(
    recorte: RecorteFoto,
    proporcionFoto: Float?,
    habilitado: Boolean,
    onCambio: (RecorteFoto) -> Unit,
    modifier: Modifier,
) {
    // The gesture coroutine restarts only when proporcionFoto or habilitado changes, so it reads
    // the crop and the callback through these delegates to see each update.
    val actual by rememberUpdatedState(recorte)
    val alCambiar by rememberUpdatedState(onCambio)
    // The mode is chosen when a drag starts, kept for the whole gesture, and reset when the drag
    // ends or is cancelled.
    var modo by remember { mutableStateOf(ModoArrastre.NINGUNO) }
    Canvas(
        modifier
            .pointerHoverIcon(PointerIcon.Crosshair)
            .pointerInput(proporcionFoto, habilitado) {
                if (!habilitado) return@pointerInput
                // Smallest crop side in pixels, passed to arrastrar for resizing.
                val minLado = 40.dp.toPx()
                // Grab radius around each corner.
                val radio = 18.dp.toPx()
                detectDragGestures(
                    onDragStart = { p ->
                        modo = detectarModo(actual.enPx(size.width.toFloat(), size.height.toFloat()), p, radio)
                    },
                    onDragEnd = { modo = ModoArrastre.NINGUNO },
                    onDragCancel = { modo = ModoArrastre.NINGUNO },
                ) { cambio, delta ->
                    cambio.consume()
                    // Drags that start outside the box and away from the corners are consumed but
                    // change nothing.
                    if (modo == ModoArrastre.NINGUNO) return@detectDragGestures
                    val w = size.width.toFloat()
                    val h = size.height.toFloat()
                    // New rectangle in pixels, computed from the current crop, the mode, the drag
                    // delta, the optional locked ratio, the minimum side and the canvas size.
                    val nuevo = arrastrar(actual.enPx(w, h), modo, delta, proporcionFoto, minLado, Size(w, h))
                    // Converted back to fractions, each clamped to 0..1; a left edge at 100 px on
                    // a 500 px canvas becomes 0.2.
                    alCambiar(
                        RecorteFoto(
                            (nuevo.left / w).coerceIn(0f, 1f),
                            (nuevo.top / h).coerceIn(0f, 1f),
                            (nuevo.right / w).coerceIn(0f, 1f),
                            (nuevo.bottom / h).coerceIn(0f, 1f),
                        )
                    )
                }
            },
    ) {
        // Draws only a 2 dp white outline; the area outside the crop is not dimmed.
        val r = recorte.enPx(size.width, size.height)
        drawRect(Color.White, topLeft = r.topLeft, size = r.size, style = Stroke(2.dp.toPx()))
    }
}

/** El recorte normalizado pasado a píxeles de un lienzo de [w]x[h]. */
private fun RecorteFoto.enPx(w: Float, h: Float): Rect =
    Rect(left * w, top * h, right * w, bottom * h)

/**
 * Modo de arrastre para un gesto que empieza en [p]: la esquina más cercana si está a
 * menos de [radio]; si no, mover cuando [p] cae dentro de [r], o ninguno.
 */
private fun detectarModo(r: Rect, p: Offset, radio: Float): ModoArrastre {
    // Candidate corners of the current crop rectangle, in pixels.
    val esquinas = listOf(
        ModoArrastre.ESQUINA_NO to r.topLeft,
        ModoArrastre.ESQUINA_NE to r.topRight,
        ModoArrastre.ESQUINA_SO to r.bottomLeft,
        ModoArrastre.ESQUINA_SE to r.bottomRight,
    )
    val cercana = esquinas.minByOrNull { (p - it.second).getDistance() }
    // Corners win over moving even when the point is inside the box. With a box from (100,100) to
    // (300,300) and radius 18, the point (110,105) is 11.2 px from the top-left corner and gives
    // ESQUINA_NO.
    if (cercana != null && (p - cercana.second).getDistance() <= radio) {
        return cercana.first
    }
    // For the same box, (200,200) is too far from every corner but inside, so it gives MOVER; a
    // point outside gives NINGUNO.
    return if (r.contains(p)) ModoArrastre.MOVER else ModoArrastre.NINGUNO
}

/**
 * Panel para los textos sobre la foto: agregar, corregir, duplicar, ordenar y eliminar el texto activo,
 * y cambiar su estilo, color, tamaño, giro y alineación.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun PanelTexto(
    textos: List<CapaTexto>,
    activo: CapaTexto?,
    habilitado: Boolean,
    onAgregar: () -> Unit,
    onCorregir: () -> Unit,
    onDuplicar: () -> Unit,
    onAlFrente: () -> Unit,
    onAlFondo: () -> Unit,
    onEliminar: () -> Unit,
    onCambio: (Boolean, (CapaTexto) -> CapaTexto) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Opens the write-text dialog with an empty draft and no id, so confirming creates a new
    // layer.
    AppTonalButton(
        onClick = onAgregar,
        modifier = Modifier.fillMaxWidth(),
        enabled = habilitado,
    ) {
        AppIcon(AppIcons.textFields, contentDescription = null)
        AppText("Agregar texto")
    }
    // With nothing selected, only the add button and a hint show. The hint depends on whether any
    // layer exists yet.
    if (activo == null) {
        AppText(
            text =
                if (textos.isEmpty()) {
                    "Agrega un texto para ponerlo encima de la foto, como el precio o una oferta."
                } else {
                    "Haz clic en un texto de la foto para moverlo o cambiar su estilo."
                },
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
        return
    }

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        // Five quick actions on the selected layer: correct, duplicate, bring to front, send to
        // back and delete.
        listOf(
            Triple(AppIcons.edit, "Corregir texto", onCorregir),
            Triple(AppIcons.contentCopy, "Duplicar", onDuplicar),
            Triple(AppIcons.flipToFront, "Traer al frente", onAlFrente),
            Triple(AppIcons.flipToBack, "Enviar al fondo", onAlFondo),
            Triple(AppIcons.deleteOutline, "Eliminar texto (Supr)", onEliminar),
        ).forEach { (icono, ayuda, accion) ->
            AppTooltip(ayuda) {
                // The tap handler below is keyed on habilitado only, so it reads the latest action
                // lambda through this holder.
                val accionActual = rememberUpdatedState(accion)
                Box(
                    modifier =
                        Modifier
                            .size(32.dp)
                            .clip(com.gartadex.TiendaAppSaaS.core.designsystem.AppShapes.medium)
                            .background(cs.surface.copy(alpha = 0.85f))
                            .semantics(mergeDescendants = true) {
                                contentDescription = ayuda
                                if (!habilitado) disabled()
                            }.pointerInput(habilitado) {
                                // Taps are ignored while disabled, even though the handler stays
                                // attached.
                                detectTapGestures(onTap = { if (habilitado) accionActual.value() })
                            },
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(icono, contentDescription = null, tint = cs.onSurface, modifier = Modifier.size(18.dp))
                }
            }
        }
    }

    // The style toggles wrap onto new lines when the panel is narrow.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Casilla con etiqueta que activa o desactiva una opción del texto activo.
        @Composable
        fun cajita(
            etiqueta: String,
            marcado: Boolean,
            onMarcar: (CapaTexto, Boolean) -> CapaTexto,
        ) {
            val desc = "$etiqueta: ${if (marcado) "activado" else "desactivado"}"
            // The tap handler reads the current checked value through this holder, so a tap flips
            // what is on screen now rather than the value captured when the handler started.
            val marcadoActual = rememberUpdatedState(marcado)
            // The whole row acts as one checkbox for accessibility, and its state is announced as
            // activado or desactivado.
            Row(
                modifier =
                    Modifier
                        .semantics {
                            role = Role.Checkbox
                            contentDescription = desc
                            stateDescription = if (marcado) "activado" else "desactivado"
                            if (!habilitado) disabled()
                        }.pointerInput(habilitado) {
                            // Toggles are sent with continuo false, so each one gets its own undo
                            // entry. When disabled, onTap is null and taps are not handled.
                            detectTapGestures(
                                onTap =
                                    if (habilitado) {
                                        { onCambio(false) { c -> onMarcar(c, !marcadoActual.value) } }
                                    } else {
                                        null
                                    },
                            )
                        }.graphicsLayer { clip = true },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange null makes the box display-only; the row's tap handler does the
                // toggling.
                Checkbox(checked = marcado, onCheckedChange = null, enabled = habilitado, modifier = Modifier.size(32.dp))
                AppText(etiqueta, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.labelMedium)
            }
        }
        // Bold maps to a different FuenteTexto value, and unchecking it selects NORMAL.
        cajita("Negrita", activo.fuente.negrita) { c, v -> c.copy(fuente = if (v) FuenteTexto.NEGRITA else FuenteTexto.NORMAL) }
        cajita("Cursiva", activo.cursiva) { c, v -> c.copy(cursiva = v) }
        cajita("Subrayado", activo.subrayado) { c, v -> c.copy(subrayado = v) }
    }
    // One radio option per EstiloTexto entry; each pick is a discrete change.
    ListaOpciones(
        opciones = EstiloTexto.entries,
        seleccionada = activo.estilo,
        habilitado = habilitado,
        etiqueta = { it.etiqueta },
        onSeleccion = { estilo -> onCambio(false) { it.copy(estilo = estilo) } },
    )
    // The label follows the style: with the ETIQUETA style the color belongs to the tag, otherwise
    // to the text.
    SelectorColorTexto(
        color = activo.color,
        etiqueta = if (activo.estilo == EstiloTexto.ETIQUETA) "Color de la etiqueta" else "Color del texto",
        habilitado = habilitado,
        onColor = { c -> onCambio(false) { it.copy(color = c) } },
    )
    // Size slider. Changes are continuous, so one drag merges into one undo entry, and the value
    // is clamped to TextoLienzo's scale limits.
    FilaDeslizador(etiqueta = "Tamaño") {
        Slider(
            value = activo.transform.escala,
            onValueChange = { v ->
                onCambio(true) {
                    it.copy(transform = it.transform.copy(escala = v.coerceIn(TextoLienzo.ESCALA_MINIMA, TextoLienzo.ESCALA_MAXIMA)))
                }
            },
            valueRange = TextoLienzo.ESCALA_MINIMA..TextoLienzo.ESCALA_MAXIMA,
            enabled = habilitado,
            modifier = Modifier.width(180.dp),
            colors =
                SliderDefaults.colors(
                    thumbColor = cs.primary,
                    activeTrackColor = cs.primary,
                    inactiveTrackColor = cs.surfaceContainerHighest,
                ),
        )
    }
    // Layer rotation in degrees, from −180 to 180, also sent as a continuous change.
    FilaDeslizador(etiqueta = "Giro") {
        Slider(
            value = activo.transform.angulo,
            onValueChange = { v -> onCambio(true) { it.copy(transform = it.transform.copy(angulo = v)) } },
            valueRange = -180f..180f,
            enabled = habilitado,
            modifier = Modifier.width(180.dp),
        )
    }
    // The alignment buttons appear only for text with a line break, where alignment has a visible
    // effect.
    if (activo.texto.contains('\n')) {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
            AppText("Alineación", modifier = Modifier.width(76.dp), color = cs.onSurface, style = AppTheme.typography.labelMedium)
            listOf(
                AlineacionTexto.IZQUIERDA to AppIcons.formatAlignLeft,
                AlineacionTexto.CENTRO to AppIcons.formatAlignCenter,
                AlineacionTexto.DERECHA to AppIcons.formatAlignRight,
            ).forEach { (alineacion, icono) ->
                AppIconButton(
                    onClick = { onCambio(false) { it.copy(alineacion = alineacion) } },
                    enabled = habilitado,
                ) {
                    // The icon of the current alignment is tinted primary.
                    AppIcon(
                        icono,
                        contentDescription = "Alinear ${alineacion.etiqueta}",
                        tint = if (activo.alineacion == alineacion) cs.primary else cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
    AppText(
        text =
            "Arrastra para mover. La rueda del mouse o el pellizco del trackpad cambian el tamaño. " +
                "Haz clic de nuevo en el texto para corregirlo.",
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}

/** Fila de selección de color de texto con franjas predefinidas y un picker para colores libres. */
@Composable
private fun SelectorColorTexto(color: Int, etiqueta: String, habilitado: Boolean, onColor: (Int) -> Unit) {
    val cs = AppTheme.colorScheme
    // Open state of the free color picker for the text color.
    val selector = remember { mutableStateOf(false) }
    // Si el color no está entre los predefinidos, se muestra como franja propia al frente.
    val personalizado = if (color in COLORES_TEXTO) null else color
    androidx.compose.foundation.layout.Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText(etiqueta, color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // A color outside the presets gets its own strip at the front, shown as selected;
            // tapping it does nothing.
            if (personalizado != null) {
                FranjaColor(
                    color = personalizado,
                    seleccionado = true,
                    habilitado = habilitado,
                    onClick = { },
                )
            }
            // Preset strips, including a fully transparent one.
            COLORES_TEXTO.forEach { c ->
                FranjaColor(
                    color = c,
                    seleccionado = c == color,
                    habilitado = habilitado,
                    onClick = { onColor(c) },
                )
            }
            // The last strip opens the free picker; its background dims when disabled.
            FranjaColor(
                color = if (habilitado) cs.surface else cs.surfaceVariant,
                seleccionado = false,
                habilitado = habilitado,
                onClick = { selector.value = true },
            ) {
                AppIcon(
                    imageVector = AppIcons.Add,
                    contentDescription = "Color personalizado",
                    tint = if (habilitado) cs.onSurface else cs.onSurfaceVariant,
                    size = Dimens.iconSmall,
                )
            }
        }
    }

    // The picker starts from the current text color; the choice is sent as ARGB and the picker
    // closes.
    if (selector.value) {
        val l = androidx.compose.ui.graphics.Color(color)
        AppColorPickerDialog(
            colorInicial = l,
            onDismiss = { selector.value = false },
            onColorSeleccionado = { elegido, _ ->
                onColor(elegido.toArgb())
                selector.value = false
            },
        )
    }
}

/**
 * Modal text entry. The title and the confirm label depend on whether dialogo.id is null, meaning
 * a new layer, or set, meaning a correction.
 */
@Composable
private fun DialogoEscribirTexto(dialogo: DialogoTexto, onCambio: (String) -> Unit, onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    val foco = remember { FocusRequester() }
    // Dismissing the dialog goes to onCancelar, the same as the Cancel button.
    Dialog(onDismissRequest = onCancelar) {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), horizontalAlignment = Alignment.Start) {
            AppText(texto = if (dialogo.id == null) "Agregar texto" else "Corregir texto", color = AppTheme.colorScheme.onSurface, estilo = AppTheme.typography.titleLarge)
            // Every keystroke goes to onCambio, and the field grows from 2 to 5 lines.
            AppTextField(value = dialogo.borrador, onValueChange = onCambio, modifier = Modifier.fillMaxWidth().focusRequester(foco), placeholder = "Por ejemplo, Oferta Q25", minLines = 2, maxLines = 5)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.Top) {
                AppTextButton(onClick = onCancelar) {
                    AppText(texto = "Cancelar")
                }
                AppButton(onClick = onConfirmar) {
                    AppText(texto = if (dialogo.id == null) "Listo" else "Guardar")
                }
            }
        }
    }
}

/**
 * Barra inferior con las herramientas del editor; el ajuste activo se pinta con el color `primary`.
 *
 *  - Rotar / Voltear son acciones instantáneas, nunca se quedan "activas".
 *  - Con [habilitado] en `false` toda la barra se atenúa y no responde.
 */
@Composable
private fun BarraHerramientas(
    disponibles: Set<HerramientaEditor>,
    actual: HerramientaEditor?,
    habilitado: Boolean,
    onHerramienta: (HerramientaEditor) -> Unit,
    onRotar: () -> Unit,
    onVoltear: () -> Unit,
) {
    // Rotate and flip are always in the list. Panel entries come from barraHerramientasPanel, and
    // listOfNotNull leaves out any null it returns.
    val acciones = listOfNotNull(
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.crop, HerramientaEditor.RECORTAR),
        AccionHerramienta(AppIcons.rotateRight, "Rotar", seleccionado = false, onClick = onRotar),
        AccionHerramienta(AppIcons.flip, "Voltear", seleccionado = false, onClick = onVoltear),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.fitScreen, HerramientaEditor.MARGEN),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.photoFilter, HerramientaEditor.FILTROS),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.tune, HerramientaEditor.AJUSTES),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.palette, HerramientaEditor.FONDO),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.aspectRatio, HerramientaEditor.TAMANO),
        barraHerramientasPanel(disponibles, actual, onHerramienta, AppIcons.textFields, HerramientaEditor.TEXTO),
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(Dimens.spaceExtraLarge, Dimens.spaceMedium),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // Every item shares the bar's enabled flag.
        acciones.forEach { ItemHerramienta(it, habilitado) }
    }
}

@Composable
private fun ItemHerramienta(accion: AccionHerramienta, habilitado: Boolean) {
    val cs = AppTheme.colorScheme
    // Disabled takes priority over selected, and selected over the default tint; the 0.38 alpha
    // dims disabled items.
    val color = when {
        !habilitado -> cs.onSurface.copy(alpha = 0.38f)
        accion.seleccionado -> cs.primary
        else -> cs.onSurfaceVariant
    }
    val fuente = remember { MutableInteractionSource() }
    // Clip comes first so the hover highlight follows the rounded shape. There is no ripple;
    // appHover gives the feedback through the same interaction source.
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.medium)
            .appHover(habilitado, fuente)
            .clickable(
                interactionSource = fuente,
                indication = null,
                enabled = habilitado,
                role = Role.Button,
                onClick = accion.onClick,
            )
            .widthIn(min = 72.dp)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(accion.icono, contentDescription = null, tint = color)
        AppText(accion.etiqueta, color = color, style = AppTheme.typography.labelSmall)
    }
}

/** Etiqueta legible del ratio en curso: 1:1, 16:9, 4:3 o, si no, el ratio redondeado a N:1 o 1:N. */
private fun etiquetaProporcion(ratio: Float): String {
    // Checks exact 1 first, then 16:9 and 4:3 within 0.01, and otherwise rounds. So 1.7778 gives
    // 16:9, 2.4 gives 2:1 and 0.5 gives 1:2, while 0.75 is not 4:3: 1/0.75 = 1.33 rounds to 1 and
    // reads 1:1.
    return when {
        ratio == 1f -> "1:1"
        abs(ratio - 16f / 9f) < 0.01f -> "16:9"
        abs(ratio - 4f / 3f) < 0.01f -> "4:3"
        ratio >= 1f -> "${ratio.roundToInt()}:1"
        else -> "1:${(1f / ratio).roundToInt()}"
    }
}

// Fondo de damero que deja ver las zonas transparentes de la imagen.
@Composable
private fun Damero(modifier: Modifier) {
    Canvas(modifier = modifier) {
        // Square side from Cuadro, converted to pixels for the current density.
        val tamano = Cuadro.dp.toPx()
        // The light color fills the whole area, and only the dark squares are drawn on top of it.
        drawRect(color = FondoAjedrezClaro)
        var y = 0f
        var fila = 0
        while (y < size.height) {
            // Odd rows start one square in, so the dark squares alternate. With 12 px squares and
            // a 60 px width, row 0 paints at 0, 24 and 48, and row 1 at 12 and 36.
            var x = if (fila % 2 == 0) 0f else tamano
            while (x < size.width) {
                drawRect(color = FondoAjedrezOscuro, topLeft = Offset(x, y), size = Size(tamano, tamano))
                // Steps two squares at a time, leaving a light gap between dark ones.
                x += tamano * 2f
            }
            y += tamano
            fila += 1
        }
    }
}

/**
 * These read and write helpers take the MutableState holder itself, so functions outside
 * composition can change editor state that the composables observe.
 */
internal fun leerEstado(estado: MutableState<EstadoEdicion>): EstadoEdicion = estado.value

private fun fijarEstado(estado: MutableState<EstadoEdicion>, edicion: EstadoEdicion) {
    estado.value = edicion
}

private fun leerUltimoContinuo(
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
): TimeSource.Monotonic.ValueTimeMark? = ultimoContinuo.value

private fun fijarUltimoContinuo(
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    marca: TimeSource.Monotonic.ValueTimeMark?,
) {
    ultimoContinuo.value = marca
}

private fun leerHerramienta(herramienta: MutableState<HerramientaEditor?>): HerramientaEditor? = herramienta.value

private fun fijarHerramienta(herramienta: MutableState<HerramientaEditor?>, editor: HerramientaEditor?) {
    herramienta.value = editor
}

private fun leerViendoOriginal(viendoOriginal: MutableState<Boolean>): Boolean = viendoOriginal.value

internal fun fijarViendoOriginal(viendoOriginal: MutableState<Boolean>, valor: Boolean) {
    viendoOriginal.value = valor
}

private fun leerCuentagotas(cuentagotas: MutableState<Boolean>): Boolean = cuentagotas.value

private fun setCuentagotas(cuentagotas: MutableState<Boolean>, valor: Boolean) {
    cuentagotas.value = valor
}

internal fun textoSeleccionado(textoSel: MutableState<Long?>): Long? = textoSel.value

internal fun setTextoSeleccionado(textoSel: MutableState<Long?>, id: Long?) {
    textoSel.value = id
}

internal fun leerDialogoTexto(dialogoTexto: MutableState<DialogoTexto?>): DialogoTexto? = dialogoTexto.value

internal fun fijarDialogoTexto(dialogoTexto: MutableState<DialogoTexto?>, texto: DialogoTexto?) {
    dialogoTexto.value = texto
}

private fun leerRecorteEnEdicion(recorteEnEdicion: MutableState<RecorteFoto?>): RecorteFoto? = recorteEnEdicion.value

internal fun fijarRecorteEnEdicion(recorteEnEdicion: MutableState<RecorteFoto?>, foto: RecorteFoto?) {
    recorteEnEdicion.value = foto
}

private fun leerProporcionFoto(proporcionFoto: MutableState<Float?>): Float? = proporcionFoto.value

private fun fijarProporcionFoto(proporcionFoto: MutableState<Float?>, proporcion: Float?) {
    proporcionFoto.value = proporcion
}

/**
 * Guarda el estado actual en el historial (máximo 30) y aplica el nuevo. Los cambios continuos
 * hechos con menos de 700 ms de separación se agrupan en una sola entrada del historial.
 */
private fun cambiar(
    historial: SnapshotStateList<EstadoEdicion>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    nuevo: EstadoEdicion,
    continuo: Boolean = false,
) {
    // An unchanged state does nothing: no history entry and no time-mark update.
    if (nuevo == leerEstado(estado)) return
    // Merges when this change is continuous and the previous continuous change was less than 700
    // ms ago. The mark is refreshed on each continuous step, so steps at 0, 200 and 500 ms make
    // one entry, while a step at 1300 ms starts another.
    val agrupar = continuo && (leerUltimoContinuo(ultimoContinuo)
        ?.let { it.elapsedNow() < 700.toDuration(DurationUnit.MILLISECONDS) } == true)
    if (!agrupar) {
        // The state before the change is pushed, so undoing returns to where a gesture began.
        historial.add(leerEstado(estado))
        // The oldest entry is dropped once the list grows past PASOS_DESHACER, which keeps at most
        // 30.
        if (historial.size > PASOS_DESHACER) historial.removeAt(0)
    }
    // A discrete change clears the mark, so the next continuous change starts a new entry.
    fijarUltimoContinuo(ultimoContinuo, if (continuo) TimeSource.Monotonic.markNow() else null)
    fijarEstado(estado, nuevo)
}

internal fun cambiarEncuadre(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    nuevo: Encuadre,
    continuo: Boolean = false,
) {
    // Replaces only the framing and keeps the fill and the turn.
    cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(encuadre = nuevo), continuo)
}

internal fun deshacer(
    historial: SnapshotStateList<EstadoEdicion>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // On an empty history nothing changes.
    historial.removeLastOrNull()?.let { fijarEstado(estado, it) }
    // Clearing the mark keeps the next drag from merging into the state that was just restored.
    fijarUltimoContinuo(ultimoContinuo, null)
}

internal fun restablecer(
    historial: SnapshotStateList<EstadoEdicion>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // Going through cambiar makes the reset undoable; a state that is already the default adds no
    // entry.
    cambiar(historial, estado, ultimoContinuo, EstadoEdicion())
}

internal fun rotar(
    e: Encuadre,
    recorteEnEdicion: MutableState<RecorteFoto?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // Any crop being edited is dropped, since its coordinates refer to the preview from before the
    // turn.
    fijarRecorteEnEdicion(recorteEnEdicion, null)
    // A saved crop turns with the image: by 90°, or by 270° when the photo is flipped.
    val recorteFoto = e.recorteFoto?.let { if (e.volteado) it.rotada270() else it.rotada90() }
    // The turn adds 90, or 270 when flipped, modulo 360: giro 270 unflipped becomes 0, and giro 90
    // flipped becomes 0. The framing comes from sinEncuadre, with the turned crop set on it.
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(
            giro = (leerEstado(estado).giro + if (e.volteado) 270 else 90) % 360,
            encuadre = e.sinEncuadre().copy(recorteFoto = recorteFoto),
        ),
    )
}

internal fun aplicarRecorteFoto(
    vistaSkia: org.jetbrains.skia.Image?,
    e: Encuadre,
    proporcion: Float,
    recorteEnEdicion: MutableState<RecorteFoto?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    proporcionFoto: MutableState<Float?>,
) {
    // Needs both a crop being edited and the rotated preview; without either, nothing happens.
    val r = leerRecorteEnEdicion(recorteEnEdicion) ?: return
    val vs = vistaSkia ?: return
    // Choosing the whole photo stores no crop at all.
    val recorte = if (r == RecorteFoto.COMPLETA) null else r
    // Crop size in preview pixels, at least 1: a 1200 px wide preview with a 0.5 crop gives 600.
    val ancho = (vs.width * r.ancho).roundToInt().coerceAtLeast(1)
    val alto = (vs.height * r.alto).roundToInt().coerceAtLeast(1)
    // One undo entry: the fill becomes white when none was set, and the framing gets the crop plus
    // conMargen for the cropped size and the proportion.
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(
            fondo = leerEstado(estado).fondo ?: Color.White.toArgb(),
            encuadre = e.copy(recorteFoto = recorte).conMargen(ancho, alto, proporcion),
        )
    )
    // Crop mode ends only after the change is recorded, which returns the panel to its framing
    // controls.
    fijarRecorteEnEdicion(recorteEnEdicion, null)
    fijarProporcionFoto(proporcionFoto, null)
}

internal fun voltear(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // Discrete change that replaces the framing with its horizontal mirror.
    cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(encuadre = e.volteadoHorizontal()))
}

internal fun zoomA(
    vista: ImageBitmap?,
    e: Encuadre,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    z: Float,
    continuo: Boolean = true,
) {
    // Without an image there is nothing to zoom.
    vista ?: return
    // Defaults to continuous, so slider drags merge into one undo entry.
    cambiarEncuadre(
        estado, historial, ultimoContinuo,
        e.conZoom(z, vista.width, vista.height, proporcion),
        continuo,
    )
}

internal fun centrarConMargen(
    vista: ImageBitmap?,
    e: Encuadre,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    vista ?: return
    // A missing fill becomes white, so the space left around the centered photo is not
    // transparent.
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(
            fondo = leerEstado(estado).fondo ?: Color.White.toArgb(),
            encuadre = e.conMargen(vista.width, vista.height, proporcion),
        )
    )
}

internal fun cambiarTextos(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    lista: List<CapaTexto>,
    continuo: Boolean = false,
) {
    // Replaces the whole list of layers inside the framing.
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(encuadre = leerEstado(estado).encuadre.copy(textos = lista)),
        continuo,
    )
}

/**
 * Passes gestures from the live frame straight on to cambiarEncuadre.
 */
private fun onEncuadreCambiado(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    nuevo: Encuadre,
    continuo: Boolean,
) = cambiarEncuadre(estado, historial, ultimoContinuo, nuevo, continuo)

private fun onColorCambiado(
    cuentagotas: MutableState<Boolean>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    color: Int,
) {
    // El color tomado con el cuentagotas cierra la herramienta.
    setCuentagotas(cuentagotas, false)
    // The dropper is switched off before the colour change is recorded. The new state starts from
    // the current state, so only fondo changes.
    cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(fondo = color))
}

/**
 * Turns the eyedropper on or off without adding a history entry.
 */
private fun onCuentagotas(
    cuentagotas: MutableState<Boolean>,
    activo: Boolean,
) = setCuentagotas(cuentagotas, activo)

/**
 * Same path as onEncuadreCambiado: the framing change goes to cambiarEncuadre unchanged.
 */
private fun onCambioEncuadreGeneral(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    nuevo: Encuadre,
    continuo: Boolean,
) = cambiarEncuadre(estado, historial, ultimoContinuo, nuevo, continuo)

/**
 * Zoom from the slider; zoomA's default makes it a continuous change.
 */
private fun onZoom(
    vista: ImageBitmap,
    e: Encuadre,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Float,
) = zoomA(vista, e, proporcion, estado, historial, ultimoContinuo, it)

/**
 * Straightening through conAngulo, continuous, so one drag makes one undo entry.
 */
private fun onAngulo(
    e: Encuadre,
    v: ImageBitmap,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Float,
) = cambiarEncuadre(
    estado,
    historial,
    ultimoContinuo,
    e.conAngulo(it, v.width, v.height, proporcion),
    continuo = true,
)

/**
 * Resets the angle to zero as a discrete change.
 */
private fun onAnguloCero(
    e: Encuadre,
    v: ImageBitmap,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.conAngulo(0f, v.width, v.height, proporcion))

/**
 * Applies llenando to the framing; the crop panel's Centrar button calls it.
 */
private fun onLlenar(
    e: Encuadre,
    v: ImageBitmap,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.llenando(v.width, v.height, proporcion))

/**
 * Sets the fill color, null meaning transparent, as a discrete change.
 */
private fun onEdicionFondo(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Int?,
) = cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(fondo = it))

private fun onRecorteActivo(
    e: Encuadre,
    recorteEnEdicionState: MutableState<RecorteFoto?>,
    proporcionFoto: MutableState<Float?>,
    activo: Boolean,
) {
    // Al activar, se parte del recorte guardado o, si no hay, del inicial; al desactivar se descarta.
    recorteEnEdicionState.value = if (activo) e.recorteFoto ?: RecorteFoto.INICIAL else null
    // Entering or leaving crop mode unlocks the crop ratio.
    fijarProporcionFoto(proporcionFoto, null)
}

private fun onProporcionActiva(
    vistaSkia: org.jetbrains.skia.Image?,
    recorteEnEdicionState: MutableState<RecorteFoto?>,
    proporcionFoto: MutableState<Float?>,
    activo: Boolean,
) {
    // Fija la proporción actual del recorte, medida en píxeles reales de la imagen.
    val r = leerRecorteEnEdicion(recorteEnEdicionState)
    val vs = vistaSkia
    // Unlocking, or a missing crop, preview or height, stores null.
    fijarProporcionFoto(
        proporcionFoto,
        if (activo && r != null && vs != null && r.alto > 0f) {
            // Width over height in image pixels: a 0.5 × 0.5 crop on a 1200 × 800 preview gives
            // 600 / 400 = 1.5.
            r.ancho * vs.width / (r.alto * vs.height)
        } else {
            null
        },
    )
}

/**
 * The whole percentage becomes the frame's margenPct. Whether the step counts as continuous is left
 * to the caller.
 */
private fun onPorcentaje(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    pct: Int,
    continuo: Boolean,
) = cambiarEncuadre(
    estado,
    historial,
    ultimoContinuo,
    e.copy(margenPct = pct),
    continuo = continuo,
)

/**
 * Writes the fill color, null meaning transparent, as a discrete change.
 */
private fun onEdicionTrazo(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Int?,
) = cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(fondo = it))

/**
 * A filter pick is discrete, so each one gets its own undo entry.
 */
private fun onFiltro(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    filtro: FiltroImagen,
) = cambiarEncuadre(
    estado,
    historial,
    ultimoContinuo,
    e.copy(filtro = filtro),
)

/**
 * Brightness changes are continuous, so one slider drag merges into one undo entry.
 */
private fun onBrillo(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Float,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(brillo = it), continuo = true)

/**
 * Contrast, with the same continuous grouping as brightness.
 */
private fun onContraste(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Float,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(contraste = it), continuo = true)

/**
 * Saturation, with the same continuous grouping.
 */
private fun onSaturacion(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Float,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(saturacion = it), continuo = true)

// Devuelve a cero los tres ajustes de los sliders.
private fun onReinicio(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(brillo = 0f, contraste = 0f, saturacion = 0f))

/**
 * A null option is copied into ladoSalida unchanged.
 */
private fun onOpcionEntera(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Int?,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(ladoSalida = it))

/**
 * Writes the same fondo field that onEdicionFondo writes.
 */
private fun onEdicionOpacidad(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    it: Int?,
) = cambiar(
    historial,
    estado,
    ultimoContinuo,
    leerEstado(estado).copy(fondo = it),
)

/**
 * Applies the change to the selected layer through modificarTexto; continuo comes from the panel,
 * true for slider drags.
 */
private fun onModificarSeleccion(
    textoSel: MutableState<Long?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    continuo: Boolean,
    cambio: (CapaTexto) -> CapaTexto,
) = textoSeleccionado(textoSel)?.let { id ->
    // Sin texto seleccionado no hay nada que modificar.
    modificarTexto(estado, historial, ultimoContinuo, id, continuo, cambio)
}

/**
 * Overlays the text layers on the live frame. The selection shows only in text mode, and the
 * layers cannot be moved during an upload. Moves are continuous and clamped by TextoLienzo.acotar;
 * a request to open a layer fills the dialog with its current text, or an empty one if the id is
 * gone.
 */
@Composable
private fun AppEncuadreTextos(
    e: Encuadre,
    modoTexto: Boolean,
    subiendo: Boolean,
    textoSel: MutableState<Long?>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    historial: SnapshotStateList<EstadoEdicion>,
    dialogoTexto: MutableState<DialogoTexto?>,
    inset: Dp,
) {
    // La selección sólo se muestra en modo texto, y los textos no se manipulan mientras se sube.
    CapaTextosVista(
        e.textos,
        textoSeleccionado(textoSel).takeIf { modoTexto },
        modoTexto && !subiendo,
        { id -> setTextoSeleccionado(textoSel, id) },
        { id, t -> modificarTexto(estado, historial, ultimoContinuo, id, true) { it.copy(transform = TextoLienzo.acotar(t)) } },
        { id -> setDialogoTexto(dialogoTexto, DialogoTexto(id, e.textos.firstOrNull { t -> t.id == id }?.texto ?: "")) },
        Modifier.fillMaxSize().padding(inset),
    )
}

/**
 * Lays out the editor: the header, the preview with the framing bar below it, a 340 dp scrolling
 * tool panel on the right, and the tool bar along the bottom. It wires each control to the state
 * helpers.
 */
@Composable
private fun ContenidoEditor(
    subiendo: Boolean,
    vista: ImageBitmap?,
    cuentagotas: MutableState<Boolean>,
    modoTexto: Boolean,
    textoSel: MutableState<Long?>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    historial: SnapshotStateList<EstadoEdicion>,
    aceptar: () -> Unit,
    encuadre: Encuadre,
    proporcion: Float,
    titulo: String,
    hayCambios: Boolean,
    original: org.jetbrains.skia.Image?,
    textoAceptar: String,
    textoAceptando: String,
    viendoOriginal: MutableState<Boolean>,
    onElegirOtra: (() -> Unit)?,
    onCancelar: () -> Unit,
    disponibles: Set<HerramientaEditor>,
    herramienta: MutableState<HerramientaEditor?>,
    recorteEnEdicion: MutableState<RecorteFoto?>,
    dialogoTexto: MutableState<DialogoTexto?>,
    cs: ColorScheme,
    originalBitmap: ImageBitmap?,
    vistaCompleta: ImageBitmap?,
    circular: Boolean,
    proporcionFoto: MutableState<Float?>,
    recorteFotoPermitido: Boolean,
    vistaSkia: org.jetbrains.skia.Image?,
    textoActivo: CapaTexto?,
    error: String?,
    detalle: String,
) {
    // Each key event is handled by a new TeclasEncuadre built from the current values.
    Column(
        modifier = Modifier
            .heightIn(max = 820.dp)
            .fillMaxHeight()
            .onPreviewKeyEvent { evento ->
                TeclasEncuadre(
                    subiendo, vista, modoTexto, aceptar, encuadre, cuentagotas,
                    textoSel, estado, historial, ultimoContinuo, proporcion,
                )(evento)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Undo availability is whether the history has entries; the compare button writes
        // viendoOriginal directly.
        EncabezadoEditor(
            titulo,
            hayCambios,
            historial.isNotEmpty(),
            subiendo,
            original != null,
            textoAceptar,
            textoAceptando,
            { viendoOriginal.value = it },
            { deshacer(historial, estado, ultimoContinuo) },
            { restablecer(historial, estado, ultimoContinuo) },
            onElegirOtra,
            onCancelar,
            aceptar,
        )
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // ── El taller: la foto pide todo el alto, es lo que se edita ────────────
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Preview precedence: read error first, then the original while comparing,
                    // then the crop viewer while a crop is edited, and otherwise the live frame.
                    // The live frame is disabled in text mode, so its gestures go to the text
                    // layers.
                    when {
                        vista == null -> AppText(
                            "No se pudo leer la imagen",
                            color = cs.error,
                            style = AppTheme.typography.bodyMedium,
                        )
                        viendoOriginal.value && originalBitmap != null -> VisorOriginal(originalBitmap)
                        // Crop drags update recorteEnEdicion directly with no history; only
                        // applying the crop records it.
                        recorteEnEdicion.value != null && vistaCompleta != null -> VisorRecorteFoto(
                            vistaCompleta,
                            recorteEnEdicion.value!!,
                            proporcionFoto.value,
                            !subiendo,
                            { recorteEnEdicion.value = it },
                        )
                        else -> MarcoEdicion(
                            vista,
                            estado.value,
                            proporcion,
                            circular,
                            !subiendo && !modoTexto,
                            cuentagotas.value,
                            { nuevo, continuo -> onEncuadreCambiado(estado, historial, ultimoContinuo, nuevo, continuo) },
                            { color -> onColorCambiado(cuentagotas, estado, historial, ultimoContinuo, color) },
                        ) { lado ->
                            AppEncuadreTextos(
                                encuadre, modoTexto, subiendo, textoSel, estado, ultimoContinuo,
                                historial, dialogoTexto, lado,
                            )
                        }
                    }
                }
                // La barra de encuadre se oculta mientras se edita el recorte de la foto.
                if (vista != null && recorteEnEdicion.value == null) {
                    // The framing bar writes the fill through onEdicionFondo and the eyedropper
                    // flag directly.
                    BarraEncuadre(
                        vista,
                        estado.value,
                        proporcion,
                        !subiendo,
                        cuentagotas.value,
                        { nuevo, continuo -> onEncuadreCambiado(estado, historial, ultimoContinuo, nuevo, continuo) },
                        { color -> onEdicionFondo(estado, historial, ultimoContinuo, color) },
                        { cuentagotas.value = it },
                    )
                }
            }

            // ── El panel de la herramienta, a la derecha ──────────────
            Column(
                modifier = Modifier
                    .width(340.dp)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                // A local copy lets the compiler smart-cast the image to non-null in the branches
                // below.
                val v = vista
                // Panels are enabled only with an image and no upload in progress.
                val habilitado = !subiendo && v != null
                when (herramienta.value) {
                    null -> AppText(
                        "Elige una herramienta para editar la imagen.",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodyMedium,
                    )
                    // The crop panel, like the filter and size panels, needs the image and renders
                    // nothing without it.
                    HerramientaEditor.RECORTAR -> if (v != null) {
                        PanelRecorte(
                            v,
                            estado.value,
                            proporcion,
                            circular,
                            habilitado,
                            { onZoom(v, encuadre, proporcion, estado, historial, ultimoContinuo, it) },
                            { onAngulo(encuadre, v, proporcion, estado, historial, ultimoContinuo, it) },
                            { onAnguloCero(encuadre, v, proporcion, estado, historial, ultimoContinuo) },
                            { onLlenar(encuadre, v, proporcion, estado, historial, ultimoContinuo) },
                            { centrarConMargen(vista, encuadre, proporcion, estado, historial, ultimoContinuo) },
                            { onEdicionFondo(estado, historial, ultimoContinuo, it) },
                            { cuentagotas.value = true },
                            recorteFotoPermitido,
                            recorteEnEdicion.value,
                            proporcionFoto.value,
                            { onRecorteActivo(encuadre, recorteEnEdicion, proporcionFoto, it) },
                            { onProporcionActiva(vistaSkia, recorteEnEdicion, proporcionFoto, it) },
                            {
                                // Whole-photo crop with the ratio unlocked.
                                recorteEnEdicion.value = RecorteFoto.COMPLETA
                                proporcionFoto.value = null
                            },
                            {
                                aplicarRecorteFoto(
                                    vistaSkia, encuadre, proporcion, recorteEnEdicion, estado, historial,
                                    ultimoContinuo, proporcionFoto,
                                )
                            },
                        )
                    }
                    // Margin panel; continuo comes from the panel, true for slider drags.
                    HerramientaEditor.MARGEN -> PanelMargen(
                        estado.value,
                        habilitado,
                        { margen, continuo ->
                            onPorcentaje(encuadre, estado, historial, ultimoContinuo, margen, continuo)
                        },
                        { color -> onEdicionFondo(estado, historial, ultimoContinuo, color) },
                    )
                    HerramientaEditor.FILTROS -> if (v != null) {
                        PanelFiltros(
                            v,
                            encuadre.filtro,
                            habilitado,
                            { onFiltro(encuadre, estado, historial, ultimoContinuo, it) },
                        )
                    }
                    HerramientaEditor.AJUSTES -> PanelAjustes(
                        encuadre,
                        habilitado,
                        { onBrillo(encuadre, estado, historial, ultimoContinuo, it) },
                        { onContraste(encuadre, estado, historial, ultimoContinuo, it) },
                        { onSaturacion(encuadre, estado, historial, ultimoContinuo, it) },
                        { onReinicio(encuadre, estado, historial, ultimoContinuo) },
                    )
                    HerramientaEditor.FONDO -> PanelFondo(
                        estado.value.fondo,
                        habilitado,
                        { onEdicionFondo(estado, historial, ultimoContinuo, it) },
                    )
                    // The size panel also needs the original's dimensions.
                    HerramientaEditor.TAMANO -> if (v != null && original != null) {
                        PanelTamano(
                            original.width,
                            original.height,
                            estado.value,
                            proporcion,
                            habilitado,
                            { onOpcionEntera(encuadre, estado, historial, ultimoContinuo, it) },
                        )
                    }
                    HerramientaEditor.TEXTO -> PanelTexto(
                        encuadre.textos,
                        textoActivo,
                        habilitado,
                        { dialogoTexto.value = DialogoTexto(null, "") },
                        {
                            // Correcting needs a selected layer; the dialog starts from that
                            // layer's current text.
                            if (textoActivo != null) {
                                dialogoTexto.value = DialogoTexto(textoActivo.id, textoActivo.texto)
                            }
                        },
                        { duplicarTexto(estado, textoSel, historial, ultimoContinuo) },
                        { moverTexto(estado, textoSel, historial, ultimoContinuo, true) },
                        { moverTexto(estado, textoSel, historial, ultimoContinuo, false) },
                        { eliminarTexto(textoSel, estado, historial, ultimoContinuo) },
                        { continuo, cambio ->
                            onModificarSeleccion(textoSel, estado, historial, ultimoContinuo, continuo, cambio)
                        },
                    )
                }

                // Warns when the photo leaves part of the frame uncovered and no fill is set.
                if (v != null && estado.value.fondo == null &&
                    !encuadre.cubreMarco(v.width, v.height, proporcion)
                ) {
                    AppText(
                        "Lo que la foto no cubre quedará transparente. " +
                            "Para el catálogo conviene el relleno Blanco.",
                        color = cs.warningAccent,
                        style = AppTheme.typography.bodySmall,
                    )
                }
                // Shows the original size after the caller's detail text.
                original?.let {
                    AppText(
                        "$detalle (original ${it.width} × ${it.height} px).",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall,
                    )
                }
                // Shows the caller's error message in the error color.
                error?.let {
                    AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
                }
            }
        }
        // ── El riel, abajo: las herramientas en fila ──
        BarraHerramientas(
            disponibles,
            herramienta.value,
            !subiendo && vista != null,
            { nueva ->
                // Tocar la herramienta activa la cierra; abrir Texto sin textos pide el primero.
                val siguiente = if (herramienta.value == nueva) null else nueva
                // Any tool tap abandons a crop that is being edited.
                recorteEnEdicion.value = null
                // This check runs before herramienta changes, so leaving the text tool, or tapping
                // it again to close it, drops the selection.
                if (herramienta.value == HerramientaEditor.TEXTO) {
                    textoSel.value = null
                }
                herramienta.value = siguiente
                // Opening the text tool with no layers opens the add-text dialog at once.
                if (siguiente == HerramientaEditor.TEXTO && estado.value.encuadre.textos.isEmpty()) {
                    dialogoTexto.value = DialogoTexto(null, "")
                }
            },
            { rotar(encuadre, recorteEnEdicion, estado, historial, ultimoContinuo) },
            { voltear(encuadre, estado, historial, ultimoContinuo) },
        )
    }
}

/**
 * Stores a copy of the dialog state with the new draft.
 */
private fun onTextoEditado(
    d: DialogoTexto,
    dialogoTextoDelegate: MutableState<DialogoTexto?>,
    it: String,
) = setDialogoTexto(dialogoTextoDelegate, d.copy(borrador = it))

private fun setDialogoTexto(s: MutableState<DialogoTexto?>, v: DialogoTexto?) { s.value = v }

private fun panelRecorteLabel(recortar: Boolean): String =
    if (recortar) "Recortar foto" else "Encuadrar"

// Helpers of the image framing dialog: the lock-aspect row of the crop panel,
// the zoom and rotation slider rows, and the margin slider row with its label.

@Composable
private fun CheckProporcionEtiqueta(bloqueada: Boolean) {
    // Lock or open-lock icon next to "Mantener proporción", following bloqueada.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            imageVector = if (bloqueada) AppIcons.lock else AppIcons.lockOpen,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        AppText("Mantener proporción")
    }
}

@Composable
private fun RowScope.FilaZoom(
    e: Encuadre,
    onZoom: (Float) -> Unit,
    minimo: Float,
    habilitado: Boolean,
    onCentrar: () -> Unit
) {
    // Top of the slider, the same limit as the Acercar button. The log scale puts the geometric
    // mean at the midpoint: with minimo 0.5 the range is −0.693..2.079, and the middle, 0.693,
    // maps back to zoom 2.
    val zMax = 8f
    // The slider works on the logarithm of the zoom so it moves evenly across the range
    AppSlider(
        value = ln(e.zoom.toDouble()).toFloat(),
        onValueChange = { onZoom(exp(it.toDouble()).toFloat()) },
        valueRange = (ln(minimo.toDouble())).toFloat()..ln(zMax.toDouble()).toFloat(),
        modifier = Modifier.weight(1f),
        enabled = habilitado
    )
    // Centrar is disabled when the framing is already centered.
    AppTextButton(onClick = onCentrar, enabled = habilitado && !e.centrado) { AppText("Centrar") }
}

@Composable
private fun RowScope.FilaAngulo(
    e: Encuadre,
    onAngulo: (Float) -> Unit,
    habilitado: Boolean,
    onAnguloCero: () -> Unit
) {
    // Straightening is limited to ±45°.
    AppSlider(e.angulo, onAngulo, -45f..45f, Modifier.weight(1f), habilitado)
    // Shows the rounded angle and resets it to zero; the button is disabled at exactly 0.
    AppTextButton(
        onClick = onAnguloCero,
        enabled = habilitado && e.angulo != 0f
    ) { AppText("${e.angulo.roundToInt()}°") }
}

/**
 * 0 reads "Sin margen", 8 reads "Estándar", and any other value reads "Amplio".
 */
private fun etiquetaMargen(pct: Int): String = when (pct) {
    MARGEN_SIN -> "Sin margen"
    MARGEN_ESTANDAR -> "Estándar"
    else -> "Amplio"
}

@Composable
private fun RowScope.FilaMargen(
    pct: Int,
    onMargen: (Int, Boolean) -> Unit,
    habilitado: Boolean,
    cs: ColorScheme
) {
    // Whole percentages from 0 to 20, sent as continuous changes; 7.6 rounds to 8.
    AppSlider(
        value = pct.toFloat(),
        onValueChange = { onMargen(it.roundToInt(), true) },
        valueRange = 0f..20f,
        modifier = Modifier.weight(1f),
        enabled = habilitado
    )
    // The value label has a fixed 44 dp width and is end-aligned, so the slider does not shift as
    // the number's width changes.
    AppText(
        "$pct %",
        modifier = Modifier.width(44.dp),
        color = cs.onSurfaceVariant,
        textAlign = TextAlign.End,
        style = AppTheme.typography.labelMedium
    )
}

/** Miniatura de la imagen con cada filtro aplicado; el filtro actual queda resaltado. */
@Composable
private fun FlowRowScope.FiltrosEnFila(
    actual: FiltroImagen, habilitado: Boolean, onFiltro: (FiltroImagen) -> Unit, img: ImageBitmap, cs: ColorScheme,
) {
    FiltroImagen.entries.forEach { filtro ->
        val seleccionado = filtro == actual
        // Draws the unfiltered bitmap with a color filter applied at draw time, remembered per
        // filter, instead of rasterizing a filtered copy the way aplicarFiltro does.
        val colorFilter = remember(filtro) { ColorFilter.colorMatrix(ColorMatrix(filtro.matrizBase())) }
        val interaccion = remember { MutableInteractionSource() }
        // Clickable with the radio-button role; hover feedback comes from appHover.
        Column(
            modifier = Modifier
                .clip(AppTheme.shapes.medium)
                .appHover(habilitado, interaccion)
                .clickable(interactionSource = interaccion, indication = null, enabled = habilitado, role = Role.RadioButton) { onFiltro(filtro) }
                .padding(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The selected filter gets a 2 dp primary border, the others a 1 dp divider border.
            Image(
                img, contentDescription = filtro.etiqueta,
                modifier = Modifier
                    .size(72.dp)
                    .clip(AppTheme.shapes.medium)
                    .border(
                        if (seleccionado) 2.dp else 1.dp,
                        if (seleccionado) cs.primary else appDividerColor,
                        AppTheme.shapes.medium,
                    ),
                contentScale = ContentScale.Crop, colorFilter = colorFilter,
                filterQuality = FilterQuality.Medium,
            )
            AppText(filtro.etiqueta, color = if (seleccionado) cs.primary else cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
        }
    }
}

/** Deslizador con el valor a la derecha. */
@Composable
private fun RowScope.FilaDeslizador(valor: Float, onCambio: (Float) -> Unit, habilitado: Boolean, cs: ColorScheme) {
    // Values are rounded to whole numbers within −100..100 before being reported.
    AppSlider(
        valor = valor,
        onCambio = { onCambio(it.roundToInt().toFloat()) },
        rango = -100f..100f,
        enabled = habilitado,
        modifier = Modifier.weight(1f),
    )
    // Positive values get a plus sign, for example "+12"; negative values keep their own sign.
    AppText(
        if (valor > 0f) "+${valor.roundToInt()}" else valor.roundToInt().toString(),
        style = AppTheme.typography.labelMedium,
        color = cs.onSurfaceVariant,
        textAlign = TextAlign.End,
        modifier = Modifier.width(40.dp),
    )
}

/** Etiqueta de un tamaño de salida. */
private fun etiquetaEscala(escala: EscalaSalida): String = escala.etiqueta

/**
 * Píxeles de lado de la imagen resultante: el menor entre el lado actual y el
 * tope de [EscalaSalida], si lo tiene.
 */
private fun etiquetaLado(ladoActual: Int, escala: EscalaSalida): String {
    // With ladoActual 2381, a 1600 cap gives "1600 px", and no cap gives "2381 px".
    val lado = escala.maxLado?.let { minOf(it, ladoActual) } ?: ladoActual
    return "$lado px"
}

/**
 * Cuadrícula (FlowRow) con las opciones de color: transparente (si aplica), la paleta de
 * neutros, "elegir otro" y, opcionalmente, el cuentagotas. Envía la selección por
 * [onColor]; el cuentagotas se notifica por [onCuentagotas].
 */
@Composable
private fun FlowRowScope.SelectorColoresContent(
    conTransparente: Boolean,
    actual: Int?,
    habilitado: Boolean,
    onColor: (Int?) -> Unit,
    personalizado: Int?,
    onCuentagotas: (() -> Unit)?,
    selectorDelegate: MutableState<Boolean>,
    colorScheme: ColorScheme
) {
    // The transparent cell carries a tooltip and an icon.
    if (conTransparente) {
        OpcionColor(actual == null, habilitado, "Transparente", { onColor(null) }) {
            Icon(
                AppIcons.transparent,
                contentDescription = null,
                modifier = Modifier.matchParentSize().padding(8.dp),
                tint = Color.Gray
            )
        }
    }
    for (color in COLORES_FONDO) {
        // A palette cell is marked only on an exact non-null match.
        OpcionColor(actual != null && actual == color, habilitado, null, { onColor(color) }) {
            Box(modifier = Modifier.matchParentSize().clip(CircleShape).background(Color(color)))
        }
    }
    // The custom cell opens the picker through selectorDelegate.
    OpcionColor(
        seleccionado = personalizado != null,
        habilitado = habilitado,
        ayuda = "Elegir otro color",
        onClick = { selectorDelegate.value = true }
    ) {
        if (personalizado != null) {
            Box(modifier = Modifier.matchParentSize().clip(CircleShape).background(Color(personalizado)))
        } else {
            AppIcon(
                vector = AppIcons.palette,
                contentDescription = "Elegir otro color",
                modifier = Modifier.align(Alignment.Center),
                tint = colorScheme.onSurfaceVariant
            )
        }
    }
    // The eyedropper cell appears only when a callback exists.
    if (onCuentagotas != null) {
        OpcionColor(
            seleccionado = false,
            habilitado = habilitado,
            ayuda = "Tomar un color de la foto",
            onClick = onCuentagotas
        ) {
            AppIcon(
                vector = AppIcons.colorize,
                contentDescription = "Cuentagotas",
                modifier = Modifier.align(Alignment.Center),
                tint = colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun BarraEncuadre(
    estado: EstadoEdicion,
    img: ImageBitmap,
    proporcion: Float,
    onEncuadre: (Encuadre, Boolean) -> Unit,
    onFondo: (Int?) -> Unit,
    onCuentagotas: (Boolean) -> Unit,
    deshacer: Boolean,
    rehacer: Boolean,
    onDeshacer: () -> Unit,
    onRehacer: () -> Unit
) {
    val e = estado.encuadre
    // esSvg true disables the fit, fill and recenter buttons.
    val habilitado = !estado.esSvg
    val barraDesplazada = rememberScrollState()   // las barras pueden desbordar
    // Open state of the fill menu, toggled by a click.
    val rellenoAbierto = remember { mutableStateOf(false) }   // selector de relleno (abre por clic, no al mantener)
    // Gives the bar's text buttons a slightly smaller default text style.
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.labelMedium   // acciones de la barra algo menores (↶↷, Ajustar…)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(barraDesplazada).padding(vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly     // reparte (deslizables; sin "zoom −/+")
        ) {
            // The undo and redo buttons are enabled from the parameters they receive.
            AppTextButton(onClick = onDeshacer, enabled = deshacer) { AppText("↶") }   // deshacer (icono)
            AppTextButton(onClick = onRehacer, enabled = rehacer) { AppText("↷") }     // rehacer (icono)
            // Ajustar applies ajustada and Llenar applies llenando, both as discrete changes.
            AppTextButton(
                onClick = { onEncuadre(e.ajustada(img.width, img.height, proporcion), false) },
                enabled = habilitado
            ) { AppText("Ajustar") }
            AppTextButton(
                onClick = { onEncuadre(e.llenando(img.width, img.height, proporcion), false) },
                enabled = habilitado
            ) { AppText("Llenar") }
            // Recentrar / acotar el desplazamiento a los bordes (útil si el encuadre se puso fuera de vista a mano).
            AppTextButton(
                onClick = {
                    onEncuadre(e.copy(desplX = 0f, desplY = 0f).acotado(img.width, img.height, proporcion), false)
                },
                enabled = habilitado && (e.desplX != 0f || e.desplY != 0f)
            ) { AppText("Recentrar") }
            // Relleno: selector con la paleta + cuentagotas; el cuentagotas abre "Editar color" para leer el color de la imagen.
            Box {
                // Toggles the fill menu open and closed.
                AppTextButton(onClick = { rellenoAbierto.value = !rellenoAbierto.value }) {
                    Box(
                        Modifier.size(18.dp)
                            .clip(CircleShape)
                            .border(1.dp, appDividerColor, CircleShape)
                    ) {
                        val fondo = estado.fondo
                        // A null fill shows the checker in the small swatch.
                        if (fondo == null) {
                            Damero(Modifier.matchParentSize())
                        } else {
                            Box(Modifier.matchParentSize().background(Color(fondo)))
                        }
                    }
                    Spacer(Modifier.width(Dimens.spaceMedium))
                    AppText("Relleno")
                }
                // Both a color pick and the eyedropper close the menu.
                DropdownMenu(expanded = rellenoAbierto.value, onDismissRequest = { rellenoAbierto.value = false }) {
                    ContenidoSelectorRelleno(
                        fondo = estado.fondo,
                        onFondo = { onFondo(it); rellenoAbierto.value = false },
                        onCuentagotas = { rellenoAbierto.value = false; onCuentagotas(true) }
                    )
                }
            }
        }
    }
}

// ── Selector de color de relleno (para encuadrar con fondo) ───────────────────

private class ColoresRecientes {
    /**
     * A snapshot list, so composables that read it recompose when its entries change.
     */
    val colores = mutableStateListOf<Int?>()        // null = transparente
}

/** Selector del color de relleno; elegir un color o abrir el cuentagotas cierra el panel. */
@Composable
private fun barraEncuadreContenido(
    estado: EstadoEdicion,
    habilitado: Boolean,
    onFondo: (Int?) -> Unit,
    onCuentagotas: () -> Unit,
    rellenoAbierto: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The wrappers forward the call and then close the panel; each is remembered per callback.
        SelectorColores(
            titulo = "Relleno de lo que la foto no cubre",
            actual = estado.fondo,
            habilitado = habilitado,
            conTransparente = true,
            onColor = remember(onFondo) { { onFondo(it); rellenoAbierto.value = false } },
            onCuentagotas = remember(onCuentagotas) { { onCuentagotas(); rellenoAbierto.value = false } },
        )
    }
}

/** Previa de la imagen ajustada al espacio disponible, con el damero de fondo y el recorte encima. */
@Composable
private fun BoxWithConstraintsScope.visorRecorteContenido(
    img: ImageBitmap,
    recorte: RecorteFoto,
    proporcionFoto: Float?,
    habilitado: Boolean,
    onCambio: (RecorteFoto) -> Unit,
) {
    val pi = img.width.toFloat() / img.height
    // Fits the image inside the constraints: with 500×300 dp and ratio 1.5, min(500, 450) gives
    // 450 dp wide and 300 dp high.
    val ancho = minOf(maxWidth.value, maxHeight.value * pi)
    Box(
        modifier = Modifier.size(ancho.dp, (ancho / pi).dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The checker sits behind the image so transparent parts show.
        Damero(Modifier.matchParentSize())
        Image(
            bitmap = img, contentDescription = null, contentScale = ContentScale.FillBounds,
            modifier = Modifier.matchParentSize(), alpha = 1f, filterQuality = FilterQuality.High,
        )
        // The overlay covers the same box as the image.
        RecorteOverlay(recorte, proporcionFoto, habilitado, onCambio, Modifier.matchParentSize())
    }
}

/** Dibuja el marco del recorte pasado a píxeles del lienzo. */
private fun DrawScope.dibujarRecorteOverlay(recorte: RecorteFoto) {
    val w = size.width; val h = size.height
    // Converts the normalized crop to pixels of this canvas.
    val r = recorte.enPx(w, h)
    dibujarMarcoRecorte(r)
}

internal fun DisposableEffectScope.escucharPellizcoTrackpad(
    interactivo: Boolean,
    actuales: State<List<CapaTexto>>,
    seleccion: State<Long?>,
    alTransformar: State<(Long, TransformCapa) -> Unit>,
): DisposableEffectResult {
    // When not interactive, disposal has nothing to release. Otherwise the value returned by
    // PellizcoTrackpad.escuchar is what disposal calls.
    val dejar =
        if (!interactivo) {
            {}
        } else {
            // El pellizco del trackpad escala la capa seleccionada
            PellizcoTrackpad.escuchar { m ->
                val activo = leerCapaTextosActuales(actuales).firstOrNull { it.id == leerCapaTextosSeleccion(seleccion) } ?: return@escuchar
                // The pinch amount m scales the layer multiplicatively: m 0.1 on escala 1.5 gives
                // 1.65. The layer is found by the selected id; without a match, the event is
                // ignored.
                leerCapaTextosAlTransformar(alTransformar).invoke(
                    activo.id,
                    activo.transform.copy(escala = activo.transform.escala * (1f + m)),
                )
            }
        }
    // Disposal stops the listener.
    return onDispose(dejar)
}

internal fun DrawScope.dibujarCapasTexto(
    textos: List<CapaTexto>,
    seleccionado: Long?,
) {
    // All layers are drawn on the native canvas at the full size of this draw area.
    TextoLienzo.dibujarTodas(
        drawContext.canvas.nativeCanvas,
        textos,
        size.width,
        size.height,
    )
    // Without a selection, only the layers are drawn.
    val activo = textos.firstOrNull { it.id == seleccionado } ?: return
    val caja = TextoLienzo.caja(activo, size.width)
    val w = caja.first.toFloat()
    val h = caja.second.toFloat()
    // Layer center converted from normalized coordinates.
    val centro =
        Offset(
            activo.transform.centroX * size.width,
            activo.transform.centroY * size.height,
        )
    // 6 dp of space around the text box: at 1 px per dp, a 100 × 40 px box becomes 112 × 52.
    val aire = 6.dp.toPx()
    // Rotating around the center makes the selection outline follow the layer's angle.
    rotate(activo.transform.angulo, centro) {
        val esquina = Offset(centro.x - w / 2 - aire, centro.y - h / 2 - aire)
        val tam = Size(w + aire * 2, h + aire * 2)
        // A thick dark stroke goes under a thin white dashed one, so the outline stays visible on
        // any background.
        drawRect(Color.Black.copy(alpha = 0.35f), esquina, tam, style = Stroke(3.dp.toPx()))
        drawRect(
            Color.White,
            esquina,
            tam,
            style = Stroke(1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8.dp.toPx(), 5.dp.toPx()))),
        )
    }
}

/**
 * Icon button for a text action; the help text doubles as the icon's description.
 */
@Composable
private fun PanelTextoLambda1_0_0(
    accion: () -> Unit,
    habilitado: Boolean,
    icono: ImageVector,
    ayuda: String,
    cs: ColorScheme,
) {
    AppIconButton(onClick = accion, enabled = habilitado) {
        AppIcon(icono, contentDescription = ayuda, tint = cs.onSurfaceVariant)
    }
}

/**
 * Copy of the layer with the given font.
 */
private fun PanelTextoLambda2_0_1_0_0(
    fuente: FuenteTexto,
    capa: CapaTexto,
): CapaTexto = capa.copy(fuente = fuente)

@Composable
private fun PanelTextoLambda2_0_2(
    fuente: FuenteTexto,
    familia: FontFamily,
) {
    // The font label is drawn in its own family, bold when that font is bold.
    val estilo =
        AppTheme.typography.labelLarge.copy(
            fontWeight = if (fuente.negrita) FontWeight.Bold else FontWeight.Normal,
            fontFamily = familia,
        )
    AppText(text = fuente.etiqueta, style = estilo)
}

/** Círculo de color en una celda de la cuadrícula de colores. */
@Composable
private fun BoxScope.CirculoColor(opcion: Int) {
    // Fills the cell with the option's color, clipped to a circle.
    Box(Modifier.matchParentSize().clip(CircleShape).background(Color(opcion)))
}

/** Contenido de la celda "elegir otro color": muestra el color personalizado o el ícono. */
@Composable
private fun BoxScope.IconoElegirOtroColor(personalizado: Int?, cs: ColorScheme) {
    // The custom color once chosen, otherwise the palette icon.
    if (personalizado != null) {
        Box(Modifier.matchParentSize().clip(CircleShape).background(Color(personalizado)))
    } else {
        AppIcon(AppIcons.palette, "Elegir otro color", Modifier.align(Alignment.Center), cs.onSurfaceVariant)
    }
}

/** Cuadrícula de colores predefinidos + la celda para elegir un color libre. */
@Composable
private fun FlowRowScope.OpcionesColorTexto(
    color: Int,
    habilitado: Boolean,
    onColor: (Int) -> Unit,
    personalizado: Int?,
    selector: MutableState<Boolean>,
    cs: ColorScheme
) {
    // The lambda is remembered per option and callback, so each cell keeps a stable click handler.
    COLORES_TEXTO.forEach { opcion ->
        val aplicarColor = remember(onColor, opcion) { { onColor(opcion) } }
        OpcionColor(
            seleccionado = color == opcion,
            habilitado = habilitado,
            ayuda = null,
            onClick = aplicarColor
        ) { CirculoColor(opcion) }
    }
    // Abre el selector de color libre.
    val abrirSelector = remember {
        {
            selector.value = true
        }
    }
    // Marked selected whenever a custom color is in use.
    OpcionColor(
        seleccionado = personalizado != null,
        habilitado = habilitado,
        ayuda = "Elegir otro color",
        onClick = abrirSelector
    ) { IconoElegirOtroColor(personalizado, cs) }
}

/** Etiqueta del botón de confirmar: "Agregar" para un texto nuevo, "Listo" al editar uno existente. */
@Composable
private fun RowScope.BotonConfirmarDialogo(dialogo: DialogoTexto) {
    // "Agregar" for a new layer, "Listo" when correcting one.
    AppText(if (dialogo.id == null) "Agregar" else "Listo")
}

/**
 * Side of a checker square, in dp.
 */
private const val Cuadro = 12

private val FondoAjedrezClaro = Color(0xFFF2F2F2)

private val FondoAjedrezOscuro = Color(0xFFDADADA)

/**
 * Builds a change that replaces a layer's text and keeps the rest of the layer.
 */
internal fun confirmarTextoCopia(texto: String): (CapaTexto) -> CapaTexto = { it.copy(texto = texto) }


/**
 * Contenidos reutilizables de los botones y opciones del diálogo de encuadre de imagen.
 */
private val elegirOtraLambda: @Composable RowScope.() -> Unit = { AppText("Elegir otra") }

private val cancelarDialogoLambda: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

/**
 * Empty slot that matches MarcoEdicion's textos parameter and draws nothing.
 */
private val dpLambda: @Composable (Dp) -> Unit = {}

private val todaLaFotoLambda: @Composable RowScope.() -> Unit = { AppText("Toda la foto") }

private val cancelarFilaLambda: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}

private val aplicarLambda: @Composable RowScope.() -> Unit = {
    AppIcon(imageVector = AppIcons.crop, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Aplicar")
}

private val centrarLambda: @Composable RowScope.() -> Unit = { AppText("Centrar") }

private val centrarMargenLambda: @Composable RowScope.() -> Unit = {
    AppIcon(imageVector = AppIcons.fitScreen, contentDescription = null)
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Centrar con margen")
}

private val restablecerLambda: @Composable RowScope.() -> Unit = {
    AppText("Restablecer ajustes")
}

/**
 * Checker clipped to a circle.
 */
private val dameroLambda: @Composable BoxScope.() -> Unit = {
    Damero(modifier = Modifier.matchParentSize().clip(CircleShape))
}

private val ajustarLambda: @Composable RowScope.() -> Unit = { AppText("Ajustar") }

private val llenarLambda: @Composable RowScope.() -> Unit = { AppText("Llenar") }

private val centrarOtroLambda: @Composable RowScope.() -> Unit = { AppText("Centrar") }

private val agregarTextoLambda: @Composable RowScope.() -> Unit = {
    AppIcon(imageVector = AppIcons.add, contentDescription = null)
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Agregar texto")
}

private val cancelarBotonLambda: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}

/** Miniatura de [img] con la matriz de color de [filtro] aplicada. */
@Composable
private fun aplicarFiltro(img: ImageBitmap, filtro: FiltroImagen): ImageBitmap = remember(img, filtro) {
    // A new bitmap the same size as the source, so the filter is baked in at full resolution.
    val salida = ImageBitmap(img.width, img.height)
    // Paint carrying the filter's base matrix.
    val pintura = androidx.compose.ui.graphics.Paint().apply { colorFilter = ColorFilter.colorMatrix(ColorMatrix(filtro.matrizBase())) }
    // A single draw at the origin; the result is remembered per image and filter.
    androidx.compose.ui.graphics.Canvas(salida).drawImage(img, Offset.Zero, pintura)
    salida
}

/** Franja de color de texto: una opción de color con contenido opcional encima. */
@Composable
private fun FranjaColor(color: Color, seleccionado: Boolean, habilitado: Boolean, onClick: () -> Unit, contenido: @Composable BoxScope.() -> Unit = {}) =
    OpcionColor(seleccionado, habilitado, null, onClick) { Box(Modifier.matchParentSize().background(color)); contenido() }

/**
 * Overload taking an ARGB int, converted to a Color.
 */
@Composable
private fun FranjaColor(color: Int, seleccionado: Boolean, habilitado: Boolean, onClick: () -> Unit) =
    FranjaColor(Color(color), seleccionado, habilitado, onClick)

/** Selector del relleno dentro del menú de la barra. */
@Composable
private fun ContenidoSelectorRelleno(fondo: Int?, onFondo: (Int?) -> Unit, onCuentagotas: () -> Unit) =
    SelectorColores("Relleno de lo que la foto no cubre", fondo, true, true, onFondo, onCuentagotas)

/** Borde del recorte, en píxeles del lienzo. */
private fun DrawScope.dibujarMarcoRecorte(r: Rect) =
    drawRect(Color.White, topLeft = r.topLeft, size = r.size, style = Stroke(2.dp.toPx()))
