package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppShape
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun VisorOriginal(original: ImageBitmap) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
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
 * ese punto de la imagen. Sin la herramienta, el toque mueve el punto focal.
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
    // These three states let the gesture lambdas, which restart only when enabled or cuentagotas
    // change, always read the latest frame and callbacks.
    val actual by rememberUpdatedState(estado.encuadre)
    val alCambiar by rememberUpdatedState(onCambio)
    val alTomarColor by rememberUpdatedState(onColorTomado)
    // Tap position in view pixels, kept only to draw the focal marker.
    var puntero by remember { mutableStateOf<Offset?>(null) }
    var tamano by remember { mutableStateOf(IntSize.Zero) }

    // The effect is recreated when any key changes or the frame leaves composition. onDispose sees
    // the cuentagotas value from when it was created, so leaving eyedropper mode emits the current
    // frame once with true.
    DisposableEffect(img, enabled, cuentagotas, proporcion) {
        onDispose { if (cuentagotas) alCambiar(actual, true) }
    }

    val encuadre = estado.encuadre
    // Fracción del cuadro que ocupa la foto tras restar el margen de ambos lados.
    val factorFoto = 1f - 2f * encuadre.margenPct / 100f
    val filtro = encuadre.filtro
    val brillo = encuadre.brillo
    val contraste = encuadre.contraste
    val saturacion = encuadre.saturacion
    // This is keyed on the four adjustment values rather than the whole frame, so pan, zoom or
    // rotation do not rebuild the filter. It is null when matrizColor is null, which draws no
    // filter.
    val filtroColor = remember(filtro, brillo, contraste, saturacion) {
        encuadre.matrizColor?.let { ColorFilter.colorMatrix(ColorMatrix(it)) }
    }
    val guiaBorde = Color.Black.copy(alpha = 0.35f)
    val guia = Color.White.copy(alpha = 0.85f)

        BoxWithConstraints(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Float.MAX_VALUE means no fixed ratio, so the frame fills everything. Otherwise it
            // takes the largest box of that ratio: with 300×400 dp and proporcion 1.5, w =
            // min(300, 600) = 300 and the height is 200.
            val marco = if (proporcion != Float.MAX_VALUE) {
                val w = minOf(maxWidth, maxHeight * proporcion)
                // requiredSize ignores the incoming constraints so the ratio is never distorted.
                Modifier.requiredSize(w, w / proporcion)
            } else {
                Modifier.fillMaxSize()
            }
            Box(modifier = marco) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(if (circular) CircleShape else RectangleShape)
                        .background(estado.colorFondo)
                        .onSizeChanged { tamano = it }
                        .pointerInput(enabled, cuentagotas) {
                            // When disabled, no gesture is handled at all.
                            if (!enabled) return@pointerInput
                            fun sobre(punto: Offset) {
                                puntero = punto
                                // The stored point is converted to frame coordinates. puntero
                                // keeps the raw view position for the marker.
                                alCambiar(actual.copy(punto = EncuadreColor.puntoAlEncuadre(punto, actual, size.width, size.height)), true)
                            }
                            if (cuentagotas) {
                                // If colorEn returns null, no color is reported.
                                detectTapGestures { punto -> EncuadreColor.colorEn(img, actual, size.width, size.height, punto)?.let(alTomarColor) }
                            } else {
                                detectTapGestures { sobre(it) }
                            }
                        }
                        .pointerInput(enabled, cuentagotas) {
                            if (!enabled) return@pointerInput
                            detectTransformGestures { _, pan, zoom, ángulo ->
                                alCambiar(
                                    actual.transformado(
                                        zoom = zoom,
                                        rotacionTotalGrados = ángulo,
                                        pan = pan,
                                        tamanoVista = androidx.compose.ui.geometry.Size(size.width.toFloat(), size.height.toFloat()),
                                        tamanoImagen = img.width.toFloat() to img.height.toFloat(),
                                    ),
                                    true,
                                )
                            }
                        },
                ) {
                    // The transform is recomputed only when the frame or the measured size
                    // changes. Before the first measure, tamano is zero.
                    val transform = remember(encuadre, tamano) {
                        encuadre.transform(tamano.width.toFloat(), tamano.height.toFloat(), img.width, img.height)
                    }
                    Image(
                        bitmap = img,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // Multiplying by factorFoto shrinks the photo inside the frame to
                                // leave the margin on every side.
                                scaleX = transform.scale * factorFoto; scaleY = transform.scale * factorFoto
                                rotationZ = transform.rotationZ
                                translationX = transform.translation.x; translationY = transform.translation.y
                            },
                        contentScale = ContentScale.Fit,
                        colorFilter = filtroColor,
                        filterQuality = FilterQuality.High,
                    )
                    // This receives the outer container's available width, not the frame width.
                    textos(maxWidth)
                    // The focal marker is hidden while the eyedropper is active.
                    if (!cuentagotas) {
                        // Marca el punto focal elegido.
                        puntero?.let { p ->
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
}

/** Boterita al centro con la miniatura del resultado: blanco circular/cuadrada o
 *  blanco con un rectángulo de marca detrás, según el producto. */
@Composable
private fun Etiqueta(bitmap: ImageBitmap, alta: Dp, ancho: Dp, circular: Boolean) {
    // The circular variant uses rounded corners rather than a full circle.
    val util = if (circular) RoundedCornerShape(AppShape.imagePlaceholder) else RectangleShape
    Box(
        modifier = Modifier
            .requiredSize(ancho, alta)
            .shadow(3.dp, util)
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        // Only the non-circular variant draws the dark rectangle, covering 85% of the label behind
        // the image.
        if (!circular) {
            Box(
                Modifier
                    .fillMaxSize(0.85f)
                    .background(Color.Black.copy(alpha = 0.85f)),
            )
        }
        // Padding is applied before clipping, so the white border stays visible around the
        // thumbnail.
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

@Composable
private fun Rotulo(texto: String) = AppText(
    text = texto,
    color = Color.Black.copy(alpha = 0.55f),
    style = AppTheme.typography.labelMedium,
)

/**
 * This is a thin adapter so the call site reads as a member of Encuadre.
 */
private fun Encuadre.transform(
    widthPx: Float,
    heightPx: Float,
    imageWidth: Int,
    imageHeight: Int,
): EncuadreTransform = encuadreTransform(widthPx, heightPx, imageWidth, imageHeight)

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
    Column(
        modifier = Modifier
            .clip(AppTheme.inputShape)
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
