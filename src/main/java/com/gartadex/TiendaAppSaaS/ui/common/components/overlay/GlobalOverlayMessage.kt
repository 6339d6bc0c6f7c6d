/*
 * Shows short-lived notice cards on top of the app's content. The host collects messages from the
 * bus and keeps only the latest one in state. It plays a sound chosen by the message type and
 * draws the message in a non-focusable popup placed by its position. Each notice has a lifetime
 * based on its duration and text length, and that lifetime pauses while the pointer is over it.
 * When time runs out or the user closes it, an exit animation plays and then the host clears the
 * message. The card picks its colors and icon from the type and the neutral flag, and error cards
 * add a copy button.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.overlay

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import org.jetbrains.compose.resources.painterResource
import kotlinx.coroutines.delay
import kotlin.time.TimeSource
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.OverlayColors
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayIcon
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayInfoVariant
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayPosition
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayShape
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayType
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Host que dibuja [content] como capa base y, encima, en un [Popup], el último
 * aviso recibido por el [UiMessageBus].
 */
@Composable
fun GlobalOverlayMessageHost(
    bus: UiMessageBus,
    sonido: FeedbackSoundPlayer?,
    modifier: Modifier = Modifier,
    neutro: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The single message on screen; null means no popup is composed at all, and each new message
    // simply overwrites the previous one.
    var mensaje by remember { mutableStateOf<UiMessage?>(null) }
    // Bumped on every received message, even one equal to the last, so key(version) below throws
    // away the previous card's state; two identical messages arriving in a row give versions 1
    // then 2 and the second starts a fresh timer.
    var version by remember { mutableStateOf(0) }

    // Cada aviso recibido reemplaza al actual y sube la versión.
    LaunchedEffect(bus) {
        // Collection lasts as long as this effect and restarts only if a different bus instance is
        // passed. A null player, a silenced message or a type with no mapped sound plays nothing.
        bus.messages.collect { recibido ->
            mensaje = recibido
            version++
            if (!recibido.silenciarSonido) emparejado(recibido.type)?.let { sonido?.play(it) }
        }
    }

    // The content is drawn first, and the popup, being its own window, appears above it regardless
    // of the Box order.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        content()

        // While mensaje is null nothing beyond the content is composed, so clearing it removes the
        // popup completely.
        mensaje?.let { recibido ->
            // Cada versión recrea el estado del aviso (visibilidad y tiempo restante).
            key(version) {
                // Solo se quita el aviso si sigue siendo el mismo que se mostró.
                val alConsumir = remember(recibido) {
                    { if (mensaje === recibido) mensaje = null }
                }
                // The card calls alConsumir only after its exit delay, so the host clears mensaje
                // once the card has finished animating out.
                GlobalOverlayMessage(recibido, neutro, alConsumir)
            }
        }
    }
}

/**
 * Owns the per-message state (visibility, hover and remaining lifetime), runs the countdown, and
 * places the card in a popup; its state lives only as long as the host's key(version) block.
 */
@Composable
private fun GlobalOverlayMessage(
    message: UiMessage,
    neutro: Boolean,
    onConsumed: () -> Unit,
) {
    // Starts true; it becomes false either when the countdown ends or through the close callback,
    // and false both starts the exit animation and, 200 ms later, consumes the message.
    var visible by remember { mutableStateOf(true) }
    // Estado de hover compartido con la tarjeta: pausa la vida del aviso y
    // muestra el botón de cerrar.
    val interaccion = remember { MutableInteractionSource() }
    // Hover comes from the same source handed to the card, whose outer Box is hoverable, so
    // hovering the card here pauses the countdown.
    val encima by interaccion.collectIsHoveredAsState()
    // Tiempo de vida restante; solo se descuenta mientras el puntero no está encima.
    var restante by remember {
        // Remembered so it survives recompositions; only a new version in the host recomputes it
        // from duracionDe.
        mutableStateOf(duracionDe(message))
    }

    // Any change to visible or to hover cancels the running effect and starts it again, which is
    // what ends a pending delay and lets the finally block below record the time used.
    LaunchedEffect(visible, encima) {
        if (!visible) {
            // Deja correr la animación de salida antes de quitar el mensaje.
            delay(200)
            // Runs after the exit animation has had its 200 ms, then the effect stops so no new
            // countdown starts.
            onConsumed()
            return@LaunchedEffect
        }
        if (encima) return@LaunchedEffect // Pausado mientras el puntero está encima.
        // A monotonic mark measures the time actually waited, independent of wall-clock changes.
        val inicio = TimeSource.Monotonic.markNow()
        try {
            // Worked case: restante is 4000 and the pointer enters after 1500 ms; the delay is
            // cancelled, finally sets restante to 2500, and when the pointer leaves the effect
            // restarts waiting 2500 ms.
            delay(restante)
        } finally {
            // Descuenta el tiempo transcurrido, también si se cancela por hover.
            restante = (restante - inicio.elapsedNow().inWholeMilliseconds).coerceAtLeast(0)
        }
        // Reached only when the delay finishes uncancelled; a cancellation throws past this line,
        // so hovering never hides the notice.
        visible = false // Disparar salida natural.
    }

    val density = LocalDensity.current
    // IntOffset works in pixels, so the dp margin is converted with the current density first.
    val margin = with(density) { Dimens.spaceLarge.roundToPx() }
    // When `compactPosition` is set, it takes precedence over `position`.
    val pos = message.compactPosition ?: message.position

    // With focusable false and no dismiss request, the popup neither takes focus from the screen
    // beneath nor closes on outside clicks; only the timer or the close callback ends it.
    Popup(
        alignment = alineacion(pos),
        offset = desplazamiento(pos, margin),
        onDismissRequest = null,
        properties = PopupProperties(
            focusable = false,
        ),
    ) {
        // The exit grows the card slightly to 1.03 while fading; this is the animation the 200 ms
        // delay above waits for.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = scaleOut(targetScale = 1.03f) + fadeOut(),
        ) {
            // Solo los avisos que se pueden descartar reciben callback de cierre.
            val alCerrar: (() -> Unit)? =
                if (message.dismissible) { { visible = false } }
                else null
            // Passing the shared interaction source is what links hovering the card to pausing the
            // countdown in this function.
            OverlayMessageCard(
                message = message,
                neutro = neutro,
                interaccion = interaccion,
                onCerrar = alCerrar,
            )
        }
    }
}

/**
 * Vida del overlay: [UiMessage.duration] más un segundo por cada 80 caracteres
 * de título y texto, con un tope de 12 segundos que nunca baja de la base.
 */
private fun duracionDe(message: UiMessage): Long {
    // Worked case: base 4000, a 20-character title and 150-character text give 170 / 80 = 2 whole
    // steps, so 6000 ms.
    val base = message.duration.millis
    // A missing title counts as zero characters.
    val chars: Int = (message.title?.length ?: 0) + message.text.length
    // Integer division means anything under 80 characters adds nothing, and each full 80 adds one
    // second.
    val extra = (chars / 80) * 1_000L
    // The cap is 12000 unless the base is larger: base 5000 with 800 characters gives 15000 capped
    // to 12000, while base 15000 stays 15000 and ignores the extra.
    return (base + extra).coerceAtMost(maxOf(base, 12_000L))
}

/**
 * Pushes the popup inward from the edge it is aligned to: positive x moves away from the start
 * edge, negative x away from the end edge, positive y down from the top and negative y up from the
 * bottom.
 */
private fun desplazamiento(position: OverlayPosition, m: Int): IntOffset = when (position) {
    OverlayPosition.TOP -> IntOffset(0, m)
    OverlayPosition.TOP_START -> IntOffset(m, m)
    OverlayPosition.TOP_END -> IntOffset(-m, m)
    OverlayPosition.BOTTOM -> IntOffset(0, -m)
    OverlayPosition.BOTTOM_START -> IntOffset(m, -m)
    OverlayPosition.BOTTOM_END -> IntOffset(-m, -m)
    OverlayPosition.LEFT -> IntOffset(m, 0)
    OverlayPosition.RIGHT -> IntOffset(-m, 0)
    // Centered positions and COORDINATE get no margin.
    OverlayPosition.CENTER -> IntOffset(0, 0)
    OverlayPosition.COORDINATE -> IntOffset(0, 0)
}

/**
 * Pairs with desplazamiento; each position must map consistently in both for the margin to point
 * inward.
 */
private fun alineacion(position: OverlayPosition): Alignment = when (position) {
    OverlayPosition.TOP -> Alignment.TopCenter
    OverlayPosition.TOP_START -> Alignment.TopStart
    OverlayPosition.TOP_END -> Alignment.TopEnd
    OverlayPosition.BOTTOM -> Alignment.BottomCenter
    OverlayPosition.BOTTOM_START -> Alignment.BottomStart
    OverlayPosition.BOTTOM_END -> Alignment.BottomEnd
    OverlayPosition.LEFT -> Alignment.CenterStart
    OverlayPosition.RIGHT -> Alignment.CenterEnd
    OverlayPosition.CENTER -> Alignment.Center
    // COORDINATE has no coordinate here, so it lands in the top-start corner with a zero offset.
    OverlayPosition.COORDINATE -> Alignment.TopStart
}

/** Sonido de cada tipo de aviso: éxito, advertencia y error suenan; los demás no. */
private fun emparejado(tipo: OverlayType): FeedbackSound? = when (tipo) {
    OverlayType.SUCCESS -> FeedbackSound.EXITO
    OverlayType.WARNING -> FeedbackSound.ADVERTENCIA
    OverlayType.ERROR -> FeedbackSound.ERROR
    else -> null
}

/**
 * Resuelve colores e ícono según el tipo del mensaje, con la paleta inversa
 * si [neutro]. Para `INFO`, [OverlayInfoVariant.BLUE] usa `infoBlue` y el
 * resto `infoNeutral`.
 */
@Composable
private fun estiloDe(message: UiMessage, neutro: Boolean): EstiloOverlay {
    // The palette is picked once; the inverse palette is used in neutral mode, and the card then
    // overrides the background and text colors in its own code.
    val p = if (neutro) OverlayColors.overlayInverso() else OverlayColors.overlay()
    // The when has no else branch, so it covers every OverlayType value, and adding a type
    // requires a branch here.
    return when (message.type) {
        OverlayType.INFO -> {
            val c =
                if (message.infoVariant == OverlayInfoVariant.BLUE) p.infoBlue else p.infoNeutral
            EstiloOverlay(c.bg, c.content, c.iconBg, AppIcons.info)
        }
        OverlayType.SUCCESS -> EstiloOverlay(p.success.bg, p.success.content, p.success.iconBg, AppIcons.check)
        OverlayType.WARNING -> EstiloOverlay(p.warning.bg, p.warning.content, p.warning.iconBg, AppIcons.warning)
        // The error style uses the close glyph as its icon.
        OverlayType.ERROR -> EstiloOverlay(p.error.bg, p.error.content, p.error.iconBg, AppIcons.close)
        OverlayType.NOTIFICATION ->
            EstiloOverlay(p.notification.bg, p.notification.content, p.notification.iconBg, AppIcons.notifications)
    }
}

/**
 * Tarjeta de un mensaje emergente.
 *
 * @param message El contenido a mostrar.
 * @param neutro Usa la paleta inversa del tema en lugar de los colores de categoría.
 * @param interaccion Fuente de hover, compartible con quien la llama.
 * @param onCerrar Si no es nulo, la tarjeta se cierra con un clic y muestra un
 *   botón de cerrar mientras el puntero está encima.
 */
@Composable
fun OverlayMessageCard(
    message: UiMessage,
    neutro: Boolean = false,
    interaccion: MutableInteractionSource = remember { MutableInteractionSource() },
    onCerrar: (() -> Unit)?,
) {
    // When no source is passed, a private one is remembered, so the close button still reacts to
    // hover in previews.
    val encima by interaccion.collectIsHoveredAsState()
    val e = estiloDe(message, neutro)

    // Colores del texto: inversos si es neutro, del sistema si el mensaje lo pide,
    // si no el acento de la categoría.
    val cs = AppTheme.colorScheme
    // Neutral mode wins over useSystemTextColor; the category accent is used only when neither
    // applies.
    val texto = when {
        neutro -> cs.inverseOnSurface
        message.useSystemTextColor -> cs.onSurface
        else -> e.acento
    }
    // Same priority as the main text, with softer tones: 75% alpha in neutral mode and 85% alpha
    // for the accent.
    val textoSecundario = when {
        neutro -> cs.inverseOnSurface.copy(alpha = 0.75f)
        message.useSystemTextColor -> cs.onSurfaceVariant
        else -> e.acento.copy(alpha = 0.85f)
    }

    // One value sizes the close button and offsets the card by half of it, so changing it keeps
    // both aligned.
    val diametro: Dp = 20.dp
   // Hover is tracked on the Box that wraps both the card and the button, so moving onto the
   // button does not end the hover that keeps it visible.
   Box(modifier = Modifier.hoverable(interaccion)) {
        // Si se puede cerrar, la tarjeta se desplaza medio botón hacia abajo y a
        // la derecha para dejar sitio al botón en la esquina superior izquierda.
        Box(
            modifier = if (onCerrar != null)
                Modifier.padding(start = diametro / 2, top = diametro / 2)
            else Modifier,
        ) {
            TarjetaOverlay(
                message = message,
                e = e,
                neutro = neutro,
                texto = texto,
                textoSecundario = textoSecundario,
                onCerrar = onCerrar,
            )
        }
        // Drawn after the card inside the same Box, the button sits on top at the top-start
        // corner, overlapping the card's shifted corner by half its diameter.
        if (onCerrar != null) {
            AnimatedVisibility(
                visible = encima,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // A thin border is added only in neutral mode; in both modes a click calls the
                // same close callback as clicking the card.
                Box(
                    modifier = Modifier
                        .size(diametro)
                        .clip(CircleShape)
                        .background(cs.inverseSurface)
                        .then(
                            if (neutro) Modifier.border(1.dp, cs.inverseOnSurface.copy(alpha = 0.3f), CircleShape)
                            else Modifier,
                        )
                        .clickable(onClick = onCerrar)
                        .desktopPointer(),
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(
                        imageVector = AppIcons.close,
                        contentDescription = "Cerrar",
                        modifier = Modifier.size(12.dp),
                        tint = cs.inverseOnSurface,
                    )
                }
            }
        }
    }
}

@Composable
private fun TarjetaOverlay(
    message: UiMessage,
    e: EstiloOverlay,
    neutro: Boolean,
    texto: Color,
    textoSecundario: Color,
    onCerrar: (() -> Unit)?,
) {
    // RoundedCornerShape(50) means 50 percent corners, which turns the card into a pill.
    val shape: CornerBasedShape =
        if (message.shape == OverlayShape.CIRCULAR) RoundedCornerShape(50) else AppTheme.shapes.large
    // Neutro: fondo `inverseSurface` sin borde; si no, fondo de la categoría con
    // un borde tenue del acento.
    val fondoTarjeta = if (neutro) AppTheme.colorScheme.inverseSurface else e.fondo
    // Neutral cards get no border; the others get a 1 dp accent stroke at 25% alpha.
    val borde = if (neutro) null else BorderStroke(1.dp, e.acento.copy(alpha = 0.25f))

    // Width stays between 280 and 420 dp. When the notice is closable the whole card closes on
    // click, with no ripple because the indication is null.
    Surface(
        modifier = Modifier
            .widthIn(min = 280.dp, max = 420.dp)
            .then(
                if (onCerrar != null) Modifier
                    .clickable(interactionSource = null, indication = null, onClick = onCerrar)
                    .desktopPointer()
                else Modifier,
            ),
        shape = shape,
        color = fondoTarjeta,
        shadowElevation = 6.dp,
        border = borde,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Ícono
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(e.fondoIcono, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Icon priority: an explicit vector, then a resource, then the app logo for
                // neutral untitled INFO notices, otherwise the icon from the type's style.
                when (val icono = message.icon) {
                    is OverlayIcon.Vector -> AppIcon(
                        imageVector = icono.imageVector,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = e.acento,
                    )
                    is OverlayIcon.Resource -> Icon(
                        painter = painterResource(icono.resId),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = e.acento,
                    )
                    else -> if (
                        message.type == OverlayType.INFO &&
                        message.title == null &&
                        message.infoVariant == OverlayInfoVariant.NEUTRAL
                    ) {
                        // Avisos informativos neutros sin título: logo de la app.
                        AppIcon(
                            imageVector = AppIcons.miTiendaLogo,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = e.acento,
                        )
                    } else {
                        AppIcon(
                            imageVector = e.icono,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = e.acento,
                        )
                    }
                }
            }
            Spacer(Modifier.width(Dimens.spaceMedium))
            // Weight 1 gives the text column all the row width left after the 40 dp icon and the
            // spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The title row is omitted entirely when there is no title.
                message.title?.let {
                    AppText(
                        text = it,
                        color = texto,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.labelLarge,
                    )
                }
                // Text beyond 240 dp scrolls inside the card instead of growing the popup.
                AppText(
                    text = message.text,
                    // Altura máxima con scroll interno para mensajes largos.
                    modifier = Modifier
                        .heightIn(max = 240.dp)
                        .verticalScroll(rememberScrollState()),
                    color = textoSecundario,
                    style = AppTheme.typography.bodyMedium,
                )
                // Only error notices get the copy button. For example, title "Error" and text "X"
                // copy as "Error: X", and with no title just the text is copied.
                if (message.type == OverlayType.ERROR) {
                    // Copiar el título y el texto juntos, para poder pegar el error
                    // completo sin editarlo a mano.
                    val contenidoCopiado = message.title?.let { "$it: ${message.text}" } ?: message.text
                    // Aligned to the column's end, below the text.
                    BotonCopiarOverlay(
                        contenido = contenidoCopiado,
                        color = texto,
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(top = Dimens.spaceSmall),
                    )
                }
            }
        }
    }
}

/**
 * Botón que copia [contenido] al portapapeles y muestra "Copiado" durante un
 * momento.
 */
@Composable
private fun BotonCopiarOverlay(contenido: String, color: Color, modifier: Modifier = Modifier) {
    // The platform clipboard from the composition is captured here and used in the click handler.
    val portapapeles = LocalClipboardManager.current
        var copiado by remember { mutableStateOf(false) }
        // Keyed on copiado: setting it true starts a 1.6 s timer that sets it back. A second click
        // while it is already true changes nothing, so it does not extend the timer.
        LaunchedEffect(copiado) {
            if (copiado) {
                delay(1_600)
                copiado = false
            }
        }
        Row(
            modifier = modifier
                .clip(RoundedCornerShape(50))
                .background(color.copy(alpha = 0.14f))
                .clickable {
                    // Copies plain text with no styling.
                    portapapeles.setText(AnnotatedString(contenido))
                    copiado = true
                }
                .desktopPointer()
                .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon and the label switch together on copiado.
        AppIcon(
            imageVector = if (copiado) AppIcons.checkCircle else AppIcons.contentCopy,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = color,
        )
            AppText(
                text = if (copiado) "Copiado" else "Copiar",
                color = color,
                style = AppTheme.typography.labelMedium,
            )
        }
    }

/**
 * Sample cards for the previews; each gets a no-op close callback, so the hover close button and
 * the shifted layout appear.
 */
@Composable
private fun MuestrarioOverlay() {
    Column(
        modifier = Modifier.padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        OverlayMessageCard(
            message = OverlayMessages.fuenteCreada(),
            onCerrar = {},
        )
        OverlayMessageCard(
            message = OverlayMessages.errorOperacion("No se pudo crear la fuente."),
            onCerrar = {},
        )
        OverlayMessageCard(
            message = OverlayMessages.advertencia(
                "Reporte no disponible",
                "El reporte PDF aún no está generado para este turno.",
            ),
            onCerrar = {},
        )
        OverlayMessageCard(
            message = UiMessage(
                text = "Datos sincronizados correctamente",
                type = OverlayType.INFO,
                infoVariant = OverlayInfoVariant.BLUE,
            ),
            onCerrar = {},
        )
        // Only the text is set; every other field takes UiMessage's defaults.
        OverlayMessageCard(
            message = UiMessage(
                text = "Sin conexión a internet",
            ),
            onCerrar = {},
        )
    }
}


/**
 * Light theme at a fixed size big enough for the sample list.
 */
@Preview(name = "Overlay global", widthDp = 480, heightDp = 460)
@Composable
private fun OverlayPreview() {
    TiendaAppSaaSTheme {
        MuestrarioOverlay()
    }
}

@Preview(name = "Overlay global oscuro", widthDp = 480, heightDp = 460)
@Composable
private fun OverlayOscuroPreview() {
    // The same samples in the dark theme.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        MuestrarioOverlay()
    }
}
