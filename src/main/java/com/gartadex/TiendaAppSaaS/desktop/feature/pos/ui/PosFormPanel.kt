/*
 * Compose building blocks for desktop POS forms: a form panel with a header, a scrolling body and
 * a footer, a section label, an error band used by the panel, and a confirmation dialog. The
 * caller owns all state: `isSubmitting`, `formError` and `accionHabilitada` come in as parameters,
 * and the panel only renders them and forwards `onAccion` and `onCerrar`. While `isSubmitting` is
 * true, the panel disables close, cancel, the primary button and the Ctrl+Enter shortcut. The
 * confirmation dialog renders label/value rows and moves focus to its Confirm button when it
 * opens.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Panel agnóstico de formulario del POS (desktop). Contenedor con cromo de modal
 * (header con icono + título + cerrar, cuerpo con scroll, pie con Cancelar +
 * acción primaria) parametrizado por [contenido].
 */
@Composable
fun PosFormPanel(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    isSubmitting: Boolean,
    textoAccion: String,
    textoEnviando: String,
    iconoAccion: ImageVector,
    onAccion: () -> Unit,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    formError: String? = null,
    accionHabilitada: Boolean = true,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // Theme colors and typography are read once here and shared by the header, the body and the
    // footer below.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(
        modifier = modifier
    ) {
        // Atajo de teclado sobre el panel entero: CTRL+ENTER ejecuta la acción primaria.
        val posFormKeyHandler = remember(isSubmitting, accionHabilitada, onAccion) {
            { event: KeyEvent ->
                if (event.type == KeyEventType.KeyDown && event.isCtrlPressed && event.key == Key.Enter &&
                    !isSubmitting && accionHabilitada
                ) {
                    // The shortcut fires only on the key-down of Ctrl+Enter, and only when
                    // `!isSubmitting && accionHabilitada`, which is the same condition that
                    // enables the primary button. The shortcut therefore cannot trigger a save
                    // that the button would refuse. The handler is remembered with those three
                    // values as keys, so it is rebuilt whenever one of them changes and never acts
                    // on a stale flag.
                    onAccion()
                    // Returning true marks the event as consumed, so it does not propagate
                    // further.
                    true
                } else {
                    // Any other key, a key-up, or Ctrl+Enter while blocked returns false, which
                    // leaves the event unhandled for other handlers.
                    false
                }
            }
        }
        // The handler sits on the outer column, so it sees key events from any focused descendant
        // inside the card that the descendant did not consume.
        Column(modifier = Modifier.fillMaxSize().onKeyEvent(posFormKeyHandler)) {
            // HEADER
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        top = Dimens.spaceLarge,
                        end = Dimens.spaceMedium,
                        bottom = Dimens.spaceLarge
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // The icon is decorative, so it has no content description; the title next to it
                // carries the meaning.
                AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(22.dp), tint = cs.primary)
                // `weight(1f)` gives the title block all the leftover width, which keeps the close
                // button pinned to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(titulo, style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                    AppText(subtitulo, style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
                AppTooltip(text = "Cerrar (Esc)") {
                    // Closing is blocked during submission so the panel cannot be dismissed while
                    // a save is in flight; the footer's Cancelar button follows the same rule.
                    AppIconButton(onClick = onCerrar, enabled = !isSubmitting) {
                        AppIcon(icon = AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                    }
                }
            }

            // CUERPO (scroll + contenido específico)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // The error band goes first in the scroll body, above the caller's content. Any
                // non-null value shows it, so an empty string still produces a band with no text.
                if (formError != null) {
                    PosErrorGuardado(formError)
                }
                // Caller content runs in this column's scope, so its children get the 14dp spacing
                // and scroll with the error band.
                contenido()
            }

            // PIE (Cancelar / acción)
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                // Cancelar calls the same `onCerrar` as the header's close button, so both exits
                // behave identically.
                AppTextButton(onClick = onCerrar, enabled = !isSubmitting) { AppText("Cancelar") }
                // The button is enabled only when both conditions hold. For example,
                // `isSubmitting=false` with `accionHabilitada=false` still leaves it disabled.
                AppButton(onClick = onAccion, enabled = !isSubmitting && accionHabilitada) {
                    // During submission the label switches to a spinner plus `textoEnviando`; the
                    // button is also disabled in this state, so the spinner is purely visual.
                    if (isSubmitting) {
                        // The spinner is fixed at 16dp and tinted `onPrimary` so it sits inline
                        // with the label text.
                        AppCircularProgressIndicator(modifier = Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
                        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
                        AppText(textoEnviando)
                    } else {
                        // In the idle state the action icon is drawn at the small icon size, with
                        // a 6dp gap before the label.
                        AppIcon(icon = iconoAccion, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                        Spacer(modifier = Modifier.width(6.dp))
                        AppText(textoAccion)
                    }
                }
            }
        }
    }
}

/** Etiqueta de sección pequeña en color primario. */
@Composable
fun PosSeccionLabel(texto: String) {
    // Fixed styling (primary color, semibold, `labelSmall`) keeps section headings consistent
    // across every form that uses this label.
    AppText(
        texto,
        color = AppTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        style = AppTheme.typography.labelSmall
    )
}

/** Banda de error de un guardado fallido (fondo de advertencia + mensaje). */
@Composable
private fun PosErrorGuardado(mensaje: String) {
    val cs = AppTheme.colorScheme
    // Modifier order matters here: `clip` comes before `background` so the warning fill follows
    // the rounded shape, and `padding` comes after so the content is inset inside the colored
    // area.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.warningContainer)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        AppIcon(icon = AppIcons.warning, contentDescription = null, tint = cs.warningAccent)
        // `weight(1f)` makes a long message wrap within the space left after the icon instead of
        // pushing past the row.
        AppText(mensaje, modifier = Modifier.weight(1f), color = cs.onSurface, style = AppTheme.typography.bodySmall)
    }
}

/**
 * Diálogo de confirmación de una acción del POS con un resumen clave/valor.
 * Cada fila es una terna (etiqueta, valor, tinte opcional del valor). [descripcion],
 * si no está en blanco, va debajo, separada por un divisor.
 */
@Composable
fun PosConfirmacionDialog(
    titulo: String,
    filas: List<Triple<String, String, Color?>>,
    descripcion: String,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The focus requester is remembered so the same instance stays attached to the Confirm button
    // across recompositions.
    val foco = remember { FocusRequester() }
    // The effect runs once when the dialog enters composition and moves focus to Confirmar.
    // `runCatching` absorbs the exception `requestFocus` throws if the requester is not attached
    // to a node yet.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    // Dismissing the dialog routes to `onCancelar`, the same callback as the Cancelar button.
    AppDialog(onDismissRequest = onCancelar, maxWidth = 420.dp) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            AppText(titulo, style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each triple is destructured into a label, a value and an optional tint; an empty
                // list renders no rows.
                for ((etiqueta, valor, tinte) in filas) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        verticalAlignment = Alignment.Top
                    ) {
                        AppText(etiqueta, color = cs.onSurfaceVariant, style = ty.bodyMedium)
                        // The value takes the remaining width and is end-aligned, so values line
                        // up on the right. A null tint falls back to `onSurface`; for example,
                        // `Triple("Total", "10,00", null)` renders in `onSurface`.
                        AppText(
                            valor, modifier = Modifier.weight(1f),
                            color = tinte ?: cs.onSurface,
                            fontWeight = FontWeight.Bold, textAlign = TextAlign.End,
                            style = ty.bodyMedium
                        )
                    }
                }
                // A description that is empty or only whitespace skips both the divider and the
                // text.
                if (descripcion.isNotBlank()) {
                    AppDivider()
                    AppText(descripcion, color = cs.onSurfaceVariant, style = ty.bodySmall)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                AppTextButton(onClick = onCancelar) { AppText("Cancelar") }
                // This is the button that receives initial focus. Unlike the form panel, neither
                // button has a submitting guard, so the caller must handle repeated confirms.
                AppButton(onClick = onConfirmar, modifier = Modifier.focusRequester(foco)) { AppText("Confirmar", fontWeight = FontWeight.Bold) }
            }
        }
    }
}
