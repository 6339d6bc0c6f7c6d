/*
 * Formats Spanish dates and times and picks a color from an amount's sign, then uses them in the
 * shared building blocks of the daily consolidated screen: a section card with an icon header, a
 * label/amount row, a listing row, an empty-state text, KPI cards and a status badge. Amounts go
 * through formatCurrencyWithSymbol with the tabular-figure style TNUM, so digits line up across
 * stacked rows. colorSegunSigno returns a color or null, matching the nullable color parameters of
 * the rows, where null falls back to onSurface. There is no mutable shared state; the top-level
 * lists are read-only lookup tables.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/** Números tabulares para alinear cifras. */
internal val TNUM = TextStyle(fontFeatureSettings = "tnum")

/** Suma de dos decimales expresada solo con restas: `this - (0 - otro)`. */
internal fun Decimal.mas(otro: Decimal): Decimal = this - (Decimal.ZERO - otro)

/** Mayor de dos decimales. */
internal fun maximo(a: Decimal, b: Decimal): Decimal = if ((a - b).signum() >= 0) a else b

/**
 * Indexed by the position of the day in DayOfWeek.entries, which runs Monday to Sunday, so this
 * list must stay Monday-first.
 */
private val DIAS = listOf(
    "lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo",
)
/**
 * Indexed by month.ordinal, so January is index 0 and the order must follow the calendar.
 */
private val MESES = listOf(
    "enero", "febrero", "marzo", "abril", "mayo", "junio",
    "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
)

/**
 * Left-pads with zeros to at least two characters: 7 becomes "07" and 14 stays "14". Longer values
 * are left as they are.
 */
private fun dosDigitos(n: Int): String = n.toString().padStart(2, '0')

/** "Miércoles 13 de mayo de 2026". */
internal fun fechaLarga(fecha: LocalDate): String {
    // Example: a Wednesday sits at index 2 in DayOfWeek.entries, which picks "miércoles".
    val dia = DIAS[DayOfWeek.entries.indexOf(fecha.dayOfWeek)]
    val base =
        "$dia ${fecha.day} de ${MESES[fecha.month.ordinal]} de ${fecha.year}"
    // Only the first character is upper-cased, so "miércoles 13 de mayo de 2026" becomes
    // "Miércoles 13 de mayo de 2026" and the month stays lowercase.
    return base.replaceFirstChar { it.uppercase() }
}

/** "13/05/2026". */
internal fun fechaCorta(fecha: LocalDate): String =
    "${dosDigitos(fecha.day)}/${dosDigitos(fecha.month.ordinal + 1)}/${fecha.year}"

/** "14:30". */
internal fun hora(fecha: LocalDateTime): String = "${dosDigitos(fecha.hour)}:${dosDigitos(fecha.minute)}"

/** Sufijo de hora opcional. */
internal fun horaSufijo(fecha: LocalDateTime?): String = fecha?.let { " | ${hora(it)}" } ?: ""

/** Color semántico según el signo de un monto (rojo negativo, verde positivo, null cero). */
@Composable
internal fun colorSegunSigno(valor: Decimal): Color? = when {
    // A zero amount gets no color, so callers passing this result fall back to their default
    // onSurface.
    valor.signum() < 0 -> AppTheme.colorScheme.dangerRed
    valor.signum() > 0 -> AppTheme.colorScheme.successGreen
    else -> null
}

// ---- Tarjeta de sección reutilizable ------------------------------------------------------

@Composable
internal fun TarjetaConsolidado(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The color scheme is read once and shared by the icon and both header texts.
    val cs = AppTheme.colorScheme
    // fillMaxWidth is appended to the caller's modifier, so the card spans the width whatever the
    // caller passes.
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    imageVector = icono,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                )
                // weight(1f) gives the title block the width left after the icon, so long titles
                // are cut with an ellipsis instead of pushing the layout.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = titulo,
                        style = AppTheme.typography.titleSmall,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank subtitle draws nothing, so cards without one show only the title
                    // line.
                    if (subtitulo.isNotBlank()) {
                        AppText(
                            text = subtitulo,
                            style = AppTheme.typography.bodySmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // Caller content gets its own Column, so its children stack without the spaceLarge gap
            // used between header and body. Spacing inside the body is up to the caller.
            Column(content = content)
        }
    }
}

// ---- Filas de datos -------------------------------------------------------------------------

/** Fila de cuadre: etiqueta a la izquierda, signo opcional y monto a la derecha. */
@Composable
internal fun FilaCuadre(
    etiqueta: String,
    signo: String?,
    monto: Decimal,
    destacado: Boolean = false,
    color: Color? = null,
    sub: String? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The small vertical padding keeps stacked rows close together, like lines of an account
    // summary.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted label column takes all free space, which pushes the sign and amount to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = etiqueta,
                style = if (destacado) ty.bodyMedium else ty.bodySmall,
                color = if (destacado) cs.onSurface else cs.onSurfaceVariant,
                fontWeight = if (destacado) FontWeight.SemiBold else FontWeight.Normal,
            )
            if (sub != null) {
                AppText(text = sub, style = ty.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        // The sign slot has a fixed width with centered text, so amounts line up whether the sign
        // is "+", "-" or "=". Rows with a null sign reserve no slot.
        if (signo != null) {
            AppText(
                text = signo,
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.width(Dimens.spaceExtraLarge),
                textAlign = TextAlign.Center,
            )
        }
        // A highlighted row uses a larger, bold style for totals. A null color falls back to
        // onSurface, which pairs with colorSegunSigno returning null for zero.
        AppText(
            text = monto.formatCurrencyWithSymbol(),
            style = (if (destacado) ty.bodyLarge else ty.bodyMedium).merge(TNUM),
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.Medium,
            color = color ?: cs.onSurface,
        )
    }
}

/** Fila genérica de listado: título + detalle a la izquierda, monto (opcional) a la derecha. */
@Composable
internal fun FilaDetalle(
    titulo: String,
    subtitulo: String,
    monto: Decimal?,
    extra: String? = null,
    montoColor: Color? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Top alignment keeps the amount level with the title when the left column wraps to several
    // lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted column fills the row, so the amount, when present, sits at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo,
                style = ty.bodyMedium,
                color = cs.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (subtitulo.isNotBlank()) {
                AppText(text = subtitulo, style = ty.bodySmall, color = cs.onSurfaceVariant)
            }
            // extra is shown only when it is non-null and not blank. A blank string counts as
            // absent, as it does for subtitulo.
            extra?.takeIf { it.isNotBlank() }?.let {
                AppText(text = it, style = ty.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        // The spacer and the amount appear together only when there is an amount. Without one, the
        // text column uses the full width with no trailing gap.
        if (monto != null) {
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppText(
                text = monto.formatCurrencyWithSymbol(),
                style = ty.bodyMedium.merge(TNUM),
                fontWeight = FontWeight.SemiBold,
                color = montoColor ?: cs.onSurface,
            )
        }
    }
}

/**
 * Muted small text for sections with no items.
 */
@Composable
internal fun TextoVacio(texto: String) {
    AppText(
        text = texto,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

// ---- KPI (tarjetas superiores) --------------------------------------------------------------

/**
 * Tarjeta KPI con etiqueta, icono, valor en números tabulares y sub-línea. [Kpi.destacado]
 * aplica el color primary como fondo.
 */
@Composable
internal fun KpiCard(kpi: Kpi, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only highlighted cards get the primary container color. Otherwise null is passed, and
    // AppElevatedCard decides the background.
    val fondo = if (kpi.destacado) cs.primary else null
    val fg = if (kpi.destacado) cs.onPrimary else cs.onSurface
    // On a primary background, secondary text uses onPrimary at 80% alpha, so it reads as muted
    // while keeping contrast.
    val fgTenue = if (kpi.destacado) cs.onPrimary.copy(alpha = 0.8f) else cs.onSurfaceVariant

    AppElevatedCard(modifier = modifier, containerColor = fondo) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppIcon(
                    imageVector = kpi.icono,
                    contentDescription = null,
                    tint = fgTenue,
                    modifier = Modifier.size(Dimens.smallIconSize),
                )
                AppText(
                    text = kpi.label,
                    style = ty.labelMedium,
                    color = fgTenue,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // valorColor is ignored on highlighted cards so the value always uses onPrimary on the
            // primary background. For example, a red sign color is used only on normal cards.
            AppText(
                text = kpi.valor,
                style = ty.titleLarge.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = if (kpi.destacado) fg else (kpi.valorColor ?: fg),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The sub-line is limited to one line so cards in the same row keep equal heights when
            // their text lengths differ.
            AppText(
                text = kpi.sub,
                style = ty.bodySmall,
                color = fgTenue,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Pastilla de estado con texto y colores propios. */
@Composable
internal fun EstadoBadge(
    texto: String,
    color: Color,
    fondo: Color,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters: clip comes before background so the fill follows the rounded shape,
    // and padding comes after so the space is inside the colored pill.
    AppText(
        text = texto,
        modifier = modifier
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = AppTheme.typography.labelSmall,
        color = color,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}
