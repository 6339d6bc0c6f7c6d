/*
 * Shows the monthly fiscal close: a card with a daily bar chart of sales and purchases, a colour
 * legend and the month's voided documents, plus a dialog that picks a month and asks for its PDF
 * summary. The chart scales both series to one shared maximum, grows its bars with an animation
 * that restarts whenever the list of days changes, and keeps the pointed-at day in a hover index.
 * That index drives both the reading row above the chart and the highlighted column inside it. The
 * dialog holds no state of its own: visibility, period and the generating flag come from
 * FiscalPdfDialogState, and every action goes back through callbacks. The file-wide opt-in covers
 * the experimental onPointerEvent modifier used for hover.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDia
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

import kotlinx.datetime.LocalDate

/**
 * Tarjeta del cierre del mes: gráfica diaria de ventas FEL y compras con
 * factura, su leyenda y los anulados del mes, con [TNUM_FISCAL] en cada dato.
 */
@Composable
fun CierreMesCard(mes: FiscalMes, modifier: Modifier = Modifier) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography

    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            AppText(
                text = "Movimiento diario",
                style = typography.titleSmall,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            // The chart handles an empty month itself, showing a text line instead of bars, so the
            // card needs no check here.
            GraficaDiariaFiscal(dias = mes.porDia)

            /* Leyenda explícita: cada color significa una cosa y aquí se dice. */
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                // These colours must stay equal to colorVentas and colorCompras inside the chart,
                // or the legend stops matching the bars.
                LeyendaPunto(color = colors.primary, texto = "Ventas FEL")
                LeyendaPunto(color = colors.successGreen, texto = "Compras con factura")
            }

            /* Anulados del mes: cantidad y monto total. */
            AppDivider(modifier = Modifier.padding(vertical = Dimens.spaceSmall))
            // The weighted label takes the free width, which pushes the count and amount to the
            // row's end.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(
                    text = "Anulados en el mes",
                    modifier = Modifier.weight(1f),
                    style = typography.bodyMedium,
                    color = colors.onSurfaceVariant,
                )
                // A count of zero reads "Ninguno" rather than a zero count with a zero amount. For
                // example, 3 voided documents read "3 por " followed by the formatted total, in
                // tabular digits.
                AppText(
                    text = if (mes.anulados.cantidad == 0L) {
                        "Ninguno"
                    } else {
                        "${mes.anulados.cantidad} por ${mes.anulados.montoTotal.formatCurrencyWithSymbol()}"
                    },
                    style = typography.bodyMedium.merge(TNUM_FISCAL),
                    fontWeight = FontWeight.SemiBold,
                    color = colors.onSurface,
                )
            }
        }
    }
}

/**
 * Converts through the decimal's string form; a string that doesn't parse as a Float becomes 0f,
 * so that day draws no bar. It is used only to scale pixel heights.
 */
private fun Decimal.aFloat(): Float = toString().toFloatOrNull() ?: 0f

/**
 * Gráfica de barras diaria de ventas y compras, con la lectura del día que
 * señala el puntero.
 */
@Composable
private fun GraficaDiariaFiscal(dias: List<FiscalDia>) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography

    /* Escala común a ventas y compras: con escalas distintas una comparación
       de alturas dentro del mismo día mentiría sobre las proporciones. */
    val maximo = dias.fold(Decimal.ZERO) { acc, dia ->
        maxDecimal(acc, maxDecimal(dia.ventas, dia.compras))
    }
    // The fold starts at zero, so negative values never raise the maximum. Leaving early here also
    // guarantees that dias has at least one element and maximo is positive before the divisions by
    // dias.size and max below.
    if (dias.isEmpty() || maximo.signum() <= 0) {
        AppText(
            text = "Sin ventas ni compras con factura en el mes.",
            style = typography.bodySmall,
            color = colors.onSurfaceVariant,
        )
        return
    }

    // The animatable survives recomposition. Keying the effect on dias snaps it back to 0 and
    // animates to 1 for each new list of days, so a new month grows its bars from the baseline.
    // Reading progreso.value in the draw block redraws every frame.
    val progreso = remember { Animatable(0f) }
    LaunchedEffect(dias) {
        progreso.snapTo(0f)
        progreso.animateTo(1f, tween(ANIMACION_GRAFICA_MS, easing = FastOutSlowInEasing))
    }
    // Keyed on dias so a new month starts with no selection; an index kept from the previous list
    // would point at a different day.
    var hover by remember(dias) { mutableStateOf<Int?>(null) }
    val medidor = rememberTextMeasurer()
    val estiloEje = typography.labelSmall.copy(color = colors.onSurfaceVariant)
    val colorVentas = colors.primary
    /* Verde para las compras, distinto del color primario de las ventas. */
    val colorCompras = colors.successGreen
    val colorEje = colors.outlineVariant
    val colorHover = colors.onSurface.copy(alpha = 0.05f)
    // The divisor for every bar height.
    val max = maximo.aFloat()

    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        /* Zona de lectura: muestra los valores del día señalado para que no
           haya que inferirlos de la altura de una barra minúscula, y para que
           las etiquetas X (cada 5 días) no sean la única referencia disponible. */
        val diaHover = hover?.let(dias::getOrNull)
        // With no day under the pointer, the reading row shows the scale's top value instead, so
        // the tallest bar has a known amount.
        if (diaHover == null) {
            AppText(
                text = "Máximo diario ${maximo.formatCurrencyWithSymbol()}",
                style = typography.labelSmall,
                color = colors.onSurfaceVariant,
            )
        } else {
            // Each amount takes the colour of its own bar, so the reading is tied to the series
            // without the legend.
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                AppText(
                    text = fechaDia(diaHover.fecha),
                    style = typography.labelSmall,
                    color = colors.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = "Ventas ${diaHover.ventas.formatCurrencyWithSymbol()}",
                    style = typography.labelSmall.merge(TNUM_FISCAL),
                    color = colorVentas,
                )
                AppText(
                    text = "Compras ${diaHover.compras.formatCurrencyWithSymbol()}",
                    style = typography.labelSmall.merge(TNUM_FISCAL),
                    color = colorCompras,
                )
            }
        }

        // The canvas is 180dp tall. Move sets the hover index and Exit clears it; either change
        // recomposes the reading row and redraws the highlight.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .onPointerEvent(PointerEventType.Move) { event ->
                    val x = event.changes.first().position.x
                    // Here size is the pointer scope's integer size, hence toFloat. Example: a
                    // 600px width with 30 days gives 20px slots, and x = 95 gives 4.75, truncated
                    // to 4, the fifth day. The coerce step keeps x at the right edge (giving 30)
                    // inside the list.
                    val slot = (x / (size.width.toFloat() / dias.size)).toInt()
                    hover = slot.coerceIn(0, dias.lastIndex)
                }
                .onPointerEvent(PointerEventType.Exit) { hover = null },
        ) {
            // A strip of LABELS_HEIGHT_DP at the bottom is kept for day numbers, and bars grow up
            // from its top edge.
            val altoEtiqueta = LABELS_HEIGHT_DP.dp.toPx()
            val altoBarras = size.height - altoEtiqueta
            // Same division as the hit test above, so the highlighted slot is the one the pointer
            // selected.
            val slotWidth = size.width / dias.size
            /* Barras angostas y de esquinas redondeadas: el par del mismo día
               se lee como uno aunque lleve dos colores. */
            val barWidth = (slotWidth * 0.36f).coerceAtLeast(1f)
            // A corner radius of a third of the bar width: a 20px slot gives bars 7.2px wide with
            // a 2.4px radius.
            val radio = CornerRadius(barWidth / 3f, barWidth / 3f)

            /* Señala todo el slot del día para que no haya dudas de a qué
               columna apunta la lectura. */
            hover?.let { i ->
                drawRect(colorHover, topLeft = Offset(i * slotWidth, 0f), size = Size(slotWidth, altoBarras))
            }
            // The baseline sits exactly at the top of the label strip.
            drawLine(
                color = colorEje,
                start = Offset(0f, altoBarras),
                end = Offset(size.width, altoBarras),
                strokeWidth = 1.dp.toPx(),
            )

            // Inside each slot the pair takes 12% margin, 36% sales, 4% gap and 36% purchases,
            // ending at 88%, so 12% is left on the right as well and the pair is centred.
            dias.forEachIndexed { index, dia ->
                val x = index * slotWidth + slotWidth * 0.12f
                // Height is the share of the maximum times the drawable height times the animation
                // progress. Example: sales of 500 with a maximum of 1000 and a 160px area give
                // 80px at the end, and 40px halfway through.
                val hVentas = (dia.ventas.aFloat() / max) * altoBarras * progreso.value
                val hCompras = (dia.compras.aFloat() / max) * altoBarras * progreso.value
                // Zero heights are skipped, so days without movement leave no rounded stub on the
                // baseline.
                if (hVentas > 0f) {
                    drawRoundRect(colorVentas, Offset(x, altoBarras - hVentas), Size(barWidth, hVentas), radio)
                }
                if (hCompras > 0f) {
                    /* Compras va a la derecha de ventas (como se leen en la
                       leyenda). Un pequeño hueco evita que parezcan un
                       rectángulo bicolor. */
                    drawRoundRect(
                        colorCompras,
                        Offset(x + barWidth + slotWidth * 0.04f, altoBarras - hCompras),
                        Size(barWidth, hCompras), radio,
                    )
                }
                /* Cada 5 días y siempre el primero y el último: con 31
                   etiquetas la fila se vuelve gris. */
                val numero = dia.fecha.day
                // A 31-day month is labelled 1, 5, 10, 15, 20, 25, 30 and 31. The last condition
                // uses the list index, so the final entry gets a label whatever its day number.
                if (numero == 1 || numero % 5 == 0 || index == dias.lastIndex) {
                    val texto = medidor.measure(numero.toString(), estiloEje)
                    /* Centrada bajo su día pero limitada al ancho del canvas
                       para que no se salga por los bordes. */
                    val x = (index * slotWidth + slotWidth / 2f - texto.size.width / 2f)
                        .coerceIn(0f, (size.width - texto.size.width).toFloat())
                    // Drawn 2dp below the baseline, inside the reserved strip.
                    drawText(texto, topLeft = Offset(x, altoBarras + 2.dp.toPx()))
                }
            }
        }
    }
}

/* Día y mes corto, para la lectura del día señalado. */
private fun fechaDia(fecha: LocalDate): String = "${fecha.day} ${PeriodoFiscal.mesCorto(fecha)}"

/**
 * A 9dp square swatch with small rounded corners beside its label; the caller passes the same
 * colours the chart uses.
 */
@Composable
private fun LeyendaPunto(color: Color, texto: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            modifier = Modifier
                .size(9.dp)
                .clip(AppTheme.shapes.extraSmall)
                .background(color),
        )
        AppText(
            text = texto,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/* ─── Resumen fiscal en PDF: pedir el mes ───────────────────────────────── */

@Composable
fun FiscalPdfDialog(
    state: FiscalPdfDialogState,
    hoy: LocalDate,
    error: String?,
    onAnterior: () -> Unit,
    onSiguiente: () -> Unit,
    onGenerar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Nothing is composed while hidden, so showing the dialog depends entirely on the caller's
    // state.visible.
    if (!state.visible) return
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // The next-month button works only when the period allows moving forward relative to hoy.
    val puedeAvanzar = state.periodo.puedeAvanzar(hoy)
    val estaGenerando = state.generando

    // While generating, neither an outside click nor back press closes the dialog, and Cancel is
    // disabled too, so it stays open until state.generando turns false.
    AppDialog(
        onDismissRequest = onDismiss,
        maxWidth = 480.dp,
        dismissOnClickOutside = !estaGenerando,
        dismissOnBackPress = !estaGenerando,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            AppText("Resumen fiscal del mes", style = typography.titleLarge, fontWeight = FontWeight.SemiBold)
            AppText(
                text = "Liquidación estimada del impuesto, gráficas, ventas resumidas por día y el detalle de cada factura de compra, en PDF.",
                style = typography.bodySmall,
                color = colors.onSurfaceVariant,
            )

            /* Selector de mes. */
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(colors.surfaceContainerHigh)
                    .padding(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppToolbarButton(
                    onClick = onAnterior,
                    description = "Mes anterior",
                    icon = AppIcons.chevronLeft,
                    enabled = !estaGenerando,
                )
                // The weight centres the period label between the two chevrons, whatever the
                // label's length.
                AppText(
                    text = state.periodo.etiqueta(hoy),
                    modifier = Modifier.weight(1f),
                    style = typography.titleSmall.merge(TNUM_FISCAL),
                    fontWeight = FontWeight.SemiBold,
                    color = colors.onSurface,
                    textAlign = TextAlign.Center,
                )
                AppToolbarButton(
                    onClick = onSiguiente,
                    description = "Mes siguiente",
                    icon = AppIcons.chevronRight,
                    enabled = puedeAvanzar && !estaGenerando,
                )
            }

            /* Mes en curso: las cifras del documento son parciales. */
            if (state.periodo.esActual(hoy)) {
                AppText(
                    text = "Mes en curso: el documento llevará las cifras hasta hoy.",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }

            // A null error shows nothing; otherwise the message appears in the theme's error
            // colour above the buttons.
            if (error != null) {
                AppText(text = error, style = typography.bodySmall, color = colors.error)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                AppTextButton(onClick = onDismiss, enabled = !estaGenerando) {
                    AppText("Cancelar")
                }
                // Disabled while generating, so repeated taps can't ask for more documents; the
                // label changes to show that work is in progress.
                AppButton(onClick = onGenerar, enabled = !estaGenerando) {
                    AppText(if (estaGenerando) "Generando…" else "Generar PDF")
                }
            }
        }
    }
}

/**
 * Duration of the bar growth, in milliseconds.
 */
private const val ANIMACION_GRAFICA_MS = 600
/**
 * Height of the day-number strip, turned into pixels inside the canvas.
 */
private const val LABELS_HEIGHT_DP = 16
