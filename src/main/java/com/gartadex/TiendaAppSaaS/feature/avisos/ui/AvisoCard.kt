/*
 * Draws a notice as a sticky-note card and provides the two date helpers the card relies on.
 * formatoFechaLarga turns the date part of an ISO string into a Spanish long date. estaVencido
 * decides whether a pending task has passed its expiry day compared with the day the caller passes
 * in. AvisoCard computes that flag once and uses it for the border, the footer text and the footer
 * color. The card never changes state itself: every tap goes to a callback. puedeInteractuar
 * disables those taps, and the caller's flags decide what is shown.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.AvisoColores
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import kotlinx.datetime.LocalDate

/**
 * The list is indexed by Month.ordinal, which starts at 0. It must keep exactly twelve names in
 * calendar order. For example, ordinal 9 (October) picks "octubre".
 */
private val MESES_AVISO = listOf(
    "enero", "febrero", "marzo", "abril", "mayo", "junio",
    "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
)

/** "2026-10-30" → "30 de octubre de 2026"; lo que no se pueda leer se devuelve tal cual. */
internal fun formatoFechaLarga(iso: String): String {
    // take(10) keeps only the year-month-day prefix, so a timestamp with a time part still parses.
    // Any parse failure, including a string that is too short, returns the input unchanged instead
    // of throwing.
    val fecha = runCatching { LocalDate.parse(iso.take(10)) }.getOrNull() ?: return iso
    // Builds "day de month de year" from the parsed parts. The month name comes from MESES_AVISO
    // by zero-based ordinal.
    return "${fecha.day} de ${MESES_AVISO[fecha.month.ordinal]} de ${fecha.year}"
}

/** Una tarea pendiente cuya fecha ya pasó respecto a [hoy]. */
internal fun Aviso.estaVencido(hoy: LocalDate): Boolean =
    esTarea && !realizado && fechaExpira?.let { runCatching { LocalDate.parse(it.take(10)) < hoy }.getOrNull() } == true

/**
 * Nota adhesiva de un aviso: texto, autor, fecha de archivo y, si es tarea,
 * la casilla de realizada. Las acciones de editar/eliminar solo aparecen con
 * [puedeGestionar]; una nota [esNueva] muestra la marca "Nueva" que al tocarla
 * la marca como leída.
 */
@Composable
fun AvisoCard(
    aviso: Aviso,
    esNueva: Boolean,
    puedeGestionar: Boolean,
    hoy: LocalDate,
    puedeInteractuar: Boolean,
    onRealizar: () -> Unit,
    onMarcarLeido: () -> Unit,
    onEditar: () -> Unit,
    onPedirEliminar: () -> Unit,
    modifier: Modifier = Modifier,
    tilt: Float = 0f,
    elevation: Dp = 2.dp,
) {
    // The palette is looked up by the enum constant name of the notice's color. It supplies the
    // background, border and two ink tones used below.
    val paleta = AvisoColores.paleta(aviso.color.name)
    val forma = RoundedCornerShape(Dimens.spaceMedium)
    // vencido is true only for a task that is not done and whose expiry date parses to a day
    // before hoy. A missing or unreadable date, or a plain note, gives false.
    val vencido = aviso.estaVencido(hoy)
    // Rotation is outermost, so the shadow, background and border all tilt together. The shadow,
    // fill and border share the same rounded shape so their corners match. Padding comes last, so
    // the content sits inside the border.
    Column(
        modifier
            .rotate(tilt)
            .shadow(elevation, forma)
            .background(paleta.fondo, forma)
            .border(Dimens.borderWidth, if (vencido) AppTheme.colorScheme.error else paleta.borde, forma)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (aviso.esTarea) {
                // Marking a task done works one way only. Once realizado is true, the click and
                // the desktop pointer are both disabled, so the card offers no way to undo it.
                // Both also switch off when puedeInteractuar is false.
                AppIcon(
                    if (aviso.realizado) AppIcons.checkCircle else AppIcons.RadioButtonUnchecked,
                    if (aviso.realizado) "Realizada" else "Marcar como realizada",
                    Modifier.size(20.dp).desktopPointer(puedeInteractuar && !aviso.realizado)
                        .clickable(enabled = puedeInteractuar && !aviso.realizado, onClick = onRealizar),
                    paleta.tinta,
                )
                Spacer(Modifier.size(Dimens.spaceSmall))
            }
            // A blank author falls back to "Equipo". weight(1f) lets the author take the free
            // width, which pushes the "Nueva" badge to the right edge.
            AppText(
                aviso.autorNombre.ifBlank { "Equipo" },
                modifier = Modifier.weight(1f),
                color = paleta.tintaTenue,
                style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // The card does not hide the badge itself. It only reports the tap through
            // onMarcarLeido, and the badge goes away when the caller passes esNueva as false.
            if (esNueva) {
                AppText(
                    "Nueva",
                    modifier = Modifier.desktopPointer(puedeInteractuar)
                        .clickable(enabled = puedeInteractuar, onClick = onMarcarLeido),
                    color = AppTheme.colorScheme.primary,
                    style = AppTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The text is struck through only for a task that is done. A plain note never gets the
        // line, whatever realizado holds.
        AppText(
            aviso.texto,
            color = paleta.tinta,
            style = AppTheme.typography.bodyMedium.copy(
                textDecoration = if (aviso.esTarea && aviso.realizado) TextDecoration.LineThrough else null,
            ),
        )
        // The "Hecha por" line depends only on realizado and a non-null name. It does not check
        // esTarea.
        if (aviso.realizado && aviso.realizadoPorNombre != null) {
            AppText("Hecha por ${aviso.realizadoPorNombre}", color = paleta.tintaTenue, style = AppTheme.typography.labelSmall)
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The footer text is chosen in order. An expiry date gives "Venció el" when overdue,
            // otherwise "Hasta el", plus the long date. Without an expiry date it shows "Editada"
            // for an edited notice, otherwise an empty string. A past date on a plain note still
            // reads "Hasta el", because vencido needs a pending task. The weighted text stays in
            // place even when empty, which keeps the action icons right-aligned.
            AppText(
                aviso.fechaExpira?.let { (if (vencido) "Venció el " else "Hasta el ") + formatoFechaLarga(it) }
                    ?: (if (aviso.editado) "Editada" else ""),
                modifier = Modifier.weight(1f),
                color = if (vencido) AppTheme.colorScheme.error else paleta.tintaTenue,
                style = AppTheme.typography.labelSmall,
            )
            // Edit and delete appear only with puedeGestionar. When puedeInteractuar is false they
            // stay visible but disabled. Deletion is only requested through onPedirEliminar.
            if (puedeGestionar) {
                Box {
                    Row {
                        AppTooltip("Editar") {
                            AppIconButton(onClick = onEditar, enabled = puedeInteractuar) {
                                AppIcon(AppIcons.edit, "Editar", Modifier.size(16.dp), paleta.tintaTenue)
                            }
                        }
                        AppTooltip("Eliminar") {
                            AppIconButton(onClick = onPedirEliminar, enabled = puedeInteractuar) {
                                AppIcon(AppIcons.deleteOutline, "Eliminar", Modifier.size(16.dp), paleta.tintaTenue)
                            }
                        }
                    }
                }
            }
        }
    }
}
