/*
 * Draws a ticket-shaped banner warning that invoices for the store's own subscription are unpaid,
 * with the total shown in a stub set apart by a dashed line. FacturaPendienteBanner reads a
 * FacturasPendientes value and uses its count and overdue flag to choose the title, the icon tint
 * and the due-date label. soloFecha turns the ISO due date into day/month/year. Tapping the card
 * or the "Ver facturas" button calls onVer, and the close button on top calls onCerrar. Three
 * previews wrap the banner in PreviewAviso to show the unpaid, overdue and dark-theme cases.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.LocalIsDarkTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TalonShape
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientes
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Aviso de factura(s) de la propia suscripción sin pagar, con forma de
 * ticket: cenefa punteada y talón con el total.
 *
 * `hayVencidas` cambia el texto y el tono del icono. Toda la tarjeta abre
 * el detalle con `onVer`; la X de la esquina llama a `onCerrar`.
 */

/** Ancho del talón de la derecha con el total. */
private val ANCHO_TALON = 132.dp

/** Una factura sin pagar, aún no vencida. */
private val samplePorPagar =
    FacturasPendientes(cantidad = 1, total = Decimal("425.00"), proximoVencimiento = "2026-11-03", hayVencidas = false)

/** Dos facturas, con alguna ya vencida. */
private val sampleVencidas =
    FacturasPendientes(cantidad = 2, total = Decimal("850.00"), proximoVencimiento = "2026-10-04", hayVencidas = true)

/**
 * The banner keeps no dismissal state of its own. Pressing the X only calls onCerrar, so the
 * caller decides whether to stop showing the banner.
 */
@Composable
fun FacturaPendienteBanner(
    pendientes: FacturasPendientes,
    onVer: () -> Unit,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colorScheme

    // Any count other than exactly 1 is treated as plural, including 0.
    val plural = pendientes.cantidad != 1L
    // The branches are tested in order, so the overdue flag wins over the count, and the overdue
    // plural text leaves the number out. For example, sampleVencidas (cantidad 2, hayVencidas
    // true) gives "Tienes facturas del plan vencidas", while cantidad 3 without overdue invoices
    // gives "Tienes 3 facturas del plan por pagar".
    val titulo =
        when {
            pendientes.hayVencidas && plural -> "Tienes facturas del plan vencidas"
            pendientes.hayVencidas -> "Tienes una factura del plan vencida"
            plural -> "Tienes ${pendientes.cantidad} facturas del plan por pagar"
            else -> "Tienes una factura del plan por pagar"
        }
    // This is null when there is no due date, and a null value hides the whole date row further
    // down.
    val fecha = pendientes.proximoVencimiento?.let { it.soloFecha() }
    // En tema oscuro el fondo sube a `surfaceContainer`; en claro es `surface`.
    val colorGrisHelyar =
        if (LocalIsDarkTheme.current) colors.surfaceContainer else colors.surface
    val colorLineaTicket = appDividerColor
    val colorTextoSecundario = colors.onSurfaceVariant
    // The same shape goes to clip and to the card, so the clipped modifiers and the card
    // background follow one outline.
    val formaTicket = TalonShape(ANCHO_TALON, 9.dp)

    // The source is remembered so it survives recomposition. appHover and clickable share it, so
    // hover and press state come from one source.
    val interactionSource = remember { MutableInteractionSource() }
    // The clickable passes indication = null, so no ripple is drawn, and the only feedback
    // attached here is appHover.
    AppCard(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(formaTicket)
                .appHover(interactionSource = interactionSource)
                .desktopPointer()
                // Toda la tarjeta es el botón, no solo el texto.
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onVer,
                ),
        color = colorGrisHelyar,
        shape = formaTicket,
    ) {
        // A Box is used so the close button can sit over the top-right corner of the row instead
        // of taking space in it.
        Box(modifier = Modifier.fillMaxWidth()) {
            // IntrinsicSize.Min gives the row a definite height taken from its children. Without
            // it, fillMaxHeight on the divider Canvas would have no bound to fill.
            Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                // weight(1f) gives this side whatever width is left after the 1dp divider and the
                // fixed-width stub.
                Row(
                    modifier = Modifier.weight(1f).padding(Dimens.spaceLarge),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is decorative, so it has no content description. It takes the
                    // warning tint only when some invoice is overdue.
                    AppIcon(
                        imageVector = AppIcons.receiptLong,
                        contentDescription = null,
                        tint =
                            if (pendientes.hayVencidas) {
                                colors.warningAccent
                            } else {
                                colorTextoSecundario
                            },
                        modifier = Modifier.size(26.dp),
                    )
                    Column {
                        AppText(
                            text = "Mi plan",
                            style = AppTheme.typography.labelSmall,
                            color = colorTextoSecundario,
                        )
                        AppText(
                            text = titulo,
                            color = colors.onSurface,
                            style = AppTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // This row appears only when a due date exists. Its label switches between
                        // past and future tense using the same overdue flag.
                        fecha?.let {
                            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                                AppText(
                                    text = if (pendientes.hayVencidas) "Venció el" else "Vence el",
                                    color = colorTextoSecundario,
                                    style = AppTheme.typography.bodySmall,
                                )
                                AppText(
                                    text = it,
                                    style = AppTheme.typography.bodySmall,
                                    color = colors.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                }
                Canvas(
                    modifier =
                        Modifier
                            .padding(vertical = 14.dp)
                            .width(1.dp)
                            .fillMaxHeight(),
                ) {
                    // The line runs along x = 0 from top to bottom in dashes 5dp on and 4dp off.
                    // Converting to pixels keeps the pattern the same size on any screen density.
                    drawLine(
                        color = colorLineaTicket,
                        start = Offset.Zero,
                        end = Offset(0f, size.height),
                        strokeWidth = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx())),
                    )
                }
                // The stub is exactly ANCHO_TALON wide, the same value given to TalonShape, so
                // this column lines up with the stub part of the shape.
                Column(
                    modifier = Modifier.width(ANCHO_TALON).padding(vertical = Dimens.spaceMedium),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppText(
                        text = "Total",
                        color = colorTextoSecundario,
                        style = AppTheme.typography.labelSmall,
                    )
                    AppText(
                        text = pendientes.total.formatCurrencyWithSymbol(),
                        style = AppTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = colors.onSurface,
                    )
                    // This is a second way to reach onVer, the same action as tapping anywhere on
                    // the card.
                    AppTextButton(onClick = onVer) {
                        AppText(text = "Ver facturas")
                    }
                }
            }
            // The button is declared after the Row, so it is drawn above it. As a child button it
            // handles its own taps, so pressing the X calls onCerrar and does not reach the card's
            // onVer.
            AppIconButton(
                onClick = onCerrar,
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(2.dp)
                        .size(Dimens.controlHeight),
            ) {
                AppIcon(
                    imageVector = AppIcons.close,
                    contentDescription = "Cerrar aviso",
                    modifier = Modifier.size(18.dp),
                    tint = colors.onSurfaceVariant,
                )
            }
        }
    }
}

/** Solo los 10 primeros caracteres de una fecha ISO: `2026-10-04T14:32:00`
 *  → `04/10/2026`. Si no tiene tres partes, se devuelve tal cual. */
private fun String.soloFecha(): String {
    // Trace: "2026-10-04T14:32:00" is trimmed and cut to "2026-10-04", which splits into three
    // parts and becomes "04/10/2026". Input such as "04/10/2026" splits into a single part and is
    // returned unchanged, without trimming.
    val (anio, mes, dia) = trim().take(10).split("-").takeIf { it.size == 3 } ?: return this
    return "$dia/$mes/$anio"
}

/**
 * This sets light or dark mode and fixes the width at 600dp, so every preview is shown at the same
 * size.
 */
@Composable
private fun PreviewAviso(
    oscuro: Boolean = false,
    contenido: @Composable () -> Unit,
) {
    TiendaAppSaaSTheme(themeMode = if (oscuro) ThemeMode.DARK else ThemeMode.LIGHT) {
        AppSurface(color = AppTheme.colorScheme.background) {
            Box(modifier = Modifier.padding(Dimens.spaceLarge).width(600.dp)) { contenido() }
        }
    }
}

@Preview
@Composable
private fun PreviewFacturaPendienteBanner() {
    // samplePorPagar should show "Tienes una factura del plan por pagar", "Vence el 03/11/2026"
    // and the secondary icon tint.
    PreviewAviso { FacturaPendienteBanner(pendientes = samplePorPagar, onVer = {}, onCerrar = {}) }
}

@Preview
@Composable
private fun PreviewFacturaPendienteBannerVencidas() {
    // sampleVencidas should show the overdue plural title, "Venció el 04/10/2026" and the warning
    // icon tint.
    PreviewAviso { FacturaPendienteBanner(pendientes = sampleVencidas, onVer = {}, onCerrar = {}) }
}

@Preview
@Composable
private fun PreviewFacturaPendienteBannerOscuro() {
    // In the dark theme the card background switches to surfaceContainer.
    PreviewAviso(oscuro = true) {
        FacturaPendienteBanner(pendientes = samplePorPagar, onVer = {}, onCerrar = {})
    }
}
