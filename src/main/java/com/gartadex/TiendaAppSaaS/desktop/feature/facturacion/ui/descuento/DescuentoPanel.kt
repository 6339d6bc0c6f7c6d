/*
 * Builds the desktop discount panel for one selected presentation and the small pieces and input
 * handlers it uses. DescuentoPanel works out the list price, the cost for the presentation, the
 * unit profit, the catalog offer and the allowed cap. It keeps the input mode, the chosen option,
 * the field text and any authorized price in state keyed on the presentation id, then hands all of
 * it to DescuentoPanelContent. The field text is the single source of the typed discount:
 * pctDeCampo turns it into a percentage off the price, and escribirEnCampo writes a percentage
 * back in the unit of the current option and mode. The internal handlers update that text, clamp
 * to the effective cap and report through onDescuentoChange, mostly after pctRedondeado so the
 * final price lands on whole cents.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.OrigenTopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.TopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.calcularTopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.pctDesdePrecioFinal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlinx.coroutines.delay

/**
 * Sample presentation passed to the two previews at the end of the file.
 */
private val presentacionPreview = PresentacionUiModel(
    1L,
    "Paquete x 6",
    "paq",
    "",
    72.0,
    72.0,
    false,
    true,
    0.0,
    6.0,
    66.0,
    true,
)

internal fun formatOneDecimal(value: Double): String = String.format(Locale.US, "%.1f", value)

/**
 * Two-decimal variant with the same dot separator, used for money amounts written into the field.
 */
private fun formatTwoDecimals(value: Double): String = String.format(Locale.US, "%.2f", value)

/** Solo acepta un número positivo y lo lleva a céntimos; cualquier otra cosa da null. */
internal fun aCents(text: String): Long? = text.toDoubleOrNull()?.takeIf { it > 0 }?.let { (it * 100).roundToLong() }

/**
 * Panel de descuento por presentación (desktop). Ofrece las opciones manual,
 * al costo y por utilidad:
 *  - "Al costo": sólo si hay precio de costo, el precio de la presentación supera
 *    su costo y se muestran costos.
 *  - "Por utilidad": sólo si hay utilidad positiva por unidad (precio − costo × factor)
 *    y se muestran costos. El factor de conversión lleva el costo de referencia
 *    a la presentación.
 *
 * Un precio aprobado por autorización amplía el tope, aplica su descuento y cierra el panel.
 */
@Composable
fun DescuentoPanel(
    presSeleccionada: PresentacionUiModel?,
    precioCostoReferencia: Double,
    descuentoPct: Double,
    onDescuentoChange: (Double) -> Unit,
    onCerrar: () -> Unit,
    onCancelar: (() -> Unit)? = null,
    puedeDescontar: Boolean,
    puedeExcederTope: Boolean,
    mostrarCostos: Boolean,
    utilidadRecordadaPct: Double? = null,
    onUtilidadAplicada: (Double) -> Unit = {},
    nombreProducto: String = "",
    mostrandoAutorizacion: Boolean = false,
    onMostrarAutorizacion: (Boolean) -> Unit = {},
    estadoAutorizacion: EstadoAutorizacionPrecio = EstadoAutorizacionPrecio.Inactivo,
    onSolicitarAutorizacion: (nombreProducto: String, presentacionNombre: String, precioUnitOriginal: Double) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Every remember below is keyed on this id, so picking another presentation resets the mode,
    // the field, the option, the authorized price and the discount captured at opening.
    val presId = presSeleccionada?.id
    val modoManualState = remember(presId) { mutableStateOf(ModoDescuentoManual.MONTO) }
    var modoManual by modoManualState
    val precioPresentacion = presSeleccionada?.precio ?: 0.0
    // The reference cost is scaled to the presentation, for example a cost of 9.5 with a factor of
    // 6 gives 57.0. With no presentation the cost is 0.
    val costoPresent = if (presSeleccionada != null) precioCostoReferencia * presSeleccionada.factorConversion else 0.0
    // This is the discount that brings the price down to cost, for example (72 − 57) / 72 × 100 =
    // 20.83%. It is capped at 99.9 and is null when there is no cost or the price does not exceed
    // the cost.
    val pctAlCosto = if (presSeleccionada != null && precioCostoReferencia > 0.0 && precioPresentacion > costoPresent) {
        ((precioPresentacion - costoPresent) / precioPresentacion * 100.0).coerceIn(0.0, 99.9)
    } else {
        null
    }
    // Unit profit is floored at zero, so the profit option only appears when the price is above
    // cost.
    val utilidadUnit = if (presSeleccionada != null && precioCostoReferencia > 0.0) {
        (precioPresentacion - costoPresent).takeIf { it > 0.0 } ?: 0.0
    } else {
        0.0
    }
    val mostrarOpcionAlCosto = pctAlCosto != null && mostrarCostos
    val mostrarOpcionUtilidad = utilidadUnit > 0.0 && mostrarCostos
    // The remembered profit is pre-filled only when the profit option is visible and no discount
    // is already applied, so an existing discount is never overwritten on opening.
    val premontarUtilidad = utilidadRecordadaPct != null && mostrarOpcionUtilidad && descuentoPct == 0.0
    // The initial text is computed once per presentation, so later changes to utilidadRecordadaPct
    // do not refill the field.
    val inputManualState = remember(presId) {
        mutableStateOf(
            if (premontarUtilidad) formatOneDecimal(utilidadRecordadaPct!!.coerceIn(0.0, 100.0)) else ""
        )
    }
    var inputManual by inputManualState
    // Without a presentation the cap is 0 with origin SIN_COSTO, so any typed value counts as over
    // the cap only when a presentation exists (see excedeTope).
    val tope = presSeleccionada?.let {
        calcularTopeDescuento(it.precio, it.precioDescuento, it.permitirDescuento, puedeDescontar, puedeExcederTope)
    } ?: TopeDescuento(0.0, OrigenTopeDescuento.SIN_COSTO)
    // Holds the price granted by an approved authorization. It is read when computing
    // topeEfectivoPct.
    var precioAutorizado by remember(presId) { mutableStateOf<Double?>(null) }
    val precioEnAutorizacionState = remember(presId) { mutableStateOf(0.0) }
    // Captures the discount in effect when this presentation was opened, so cancelling can restore
    // it.
    val descuentoAlAbrir = remember(presId) { descuentoPct }
    // Un precio autorizado amplía el tope hasta su porcentaje, nunca lo reduce.
    val topeEfectivoPct = precioAutorizado?.takeIf { precioPresentacion > 0.0 }?.let { p ->
        ((precioPresentacion - p) / precioPresentacion * 100.0).coerceIn(0.0, 99.9).coerceAtLeast(tope.maximoPct)
    } ?: tope.maximoPct
    val precDesc = presSeleccionada?.precioDescuento
    // The catalog offer counts only when its price lies strictly between 0 and the list price, for
    // example 66 on 72 gives 8.33%.
    val pctCatalogo = if (precDesc != null && precDesc > 0.0 && precDesc < precioPresentacion) {
        (precioPresentacion - precDesc) / precioPresentacion * 100.0
    } else {
        null
    }
    val hayPresentacion = presSeleccionada != null
    // The option starts on profit when the remembered profit was pre-filled, and on manual
    // otherwise, so the field text and option agree from the first frame.
    val opcionSeleccionadaState = remember(presId) {
        mutableStateOf(if (premontarUtilidad) OpcionDescuento.UTILIDAD else OpcionDescuento.MANUAL)
    }
    var opcionSeleccionada by opcionSeleccionadaState
    // This state is not keyed on the presentation, so a showing notice survives a change of
    // presentation until its timer ends.
    val avisoAlCostoState = remember { mutableStateOf(false) }
    var avisoAlCosto by avisoAlCostoState
    // El aviso de "al costo" se oculta solo a los 3 segundos.
    LaunchedEffect(avisoAlCosto) {
        // Each change of avisoAlCosto restarts the effect. Setting it to false ends the wait, and
        // setting it to true again starts a fresh 3-second wait.
        if (avisoAlCosto) {
            delay(3000L)
            avisoAlCosto = false
        }
    }
    // Turns a share of the unit profit into a share of the price. With a profit of 15 on a price
    // of 72, 50% gives 7.5 / 72 = 10.42% off the price.
    val pctPrecioDesdeUtilidad: (Double) -> Double = { pctUtilidad ->
        if (precioPresentacion > 0.0) utilidadUnit * (pctUtilidad / 100.0) / precioPresentacion * 100.0 else 0.0
    }
    // Inverse of the previous converter: 10.42% of 72 is 7.5, which is 50% of a profit of 15. It
    // returns 0 when there is no profit.
    val pctUtilidadDesdePrecio: (Double) -> Double = { pctPrecio ->
        if (utilidadUnit > 0.0) precioPresentacion * (pctPrecio / 100.0) / utilidadUnit * 100.0 else 0.0
    }
    // Convierte el texto del campo al % de descuento sobre el precio según la opción y el modo.
    val pctDeCampo: (String) -> Double = { texto ->
        val valor = texto.toDoubleOrNull() ?: 0.0
        when {
            // The closure reads the delegated states at call time, so it always follows the option
            // and mode currently selected.
            opcionSeleccionada == OpcionDescuento.UTILIDAD -> pctPrecioDesdeUtilidad(valor)
            // With the final-price option the field holds the price to charge; empty means no discount.
            opcionSeleccionada == OpcionDescuento.PRECIO_FINAL ->
                if (valor > 0.0) pctDesdePrecioFinal(precioPresentacion, valor) else 0.0
            // In amount mode the field holds money off the price, for example 9 on 72 gives 12.5%.
            modoManual == ModoDescuentoManual.MONTO ->
                if (precioPresentacion > 0.0) valor / precioPresentacion * 100.0 else 0.0
            else -> valor
        }
    }
    // Escribe en el campo el % de descuento sobre el precio en la unidad de la opción y el modo.
    val escribirEnCampo: (Double) -> Unit = { pct ->
        inputManual = when {
            // Each branch mirrors pctDeCampo, so switching option or mode keeps the same discount.
            // For example, 12.5% is written as 9.00 in amount mode, as 63.00 for the final-price
            // option and as 12.5 in percentage mode.
            opcionSeleccionada == OpcionDescuento.UTILIDAD -> formatOneDecimal(pctUtilidadDesdePrecio(pct))
            opcionSeleccionada == OpcionDescuento.PRECIO_FINAL -> formatTwoDecimals(precioPresentacion * (1.0 - pct / 100.0))
            modoManual == ModoDescuentoManual.MONTO -> formatTwoDecimals(precioPresentacion * (pct / 100.0))
            else -> formatOneDecimal(pct)
        }
    }

    // Recomputed on every recomposition from the current text. Empty or unparseable text gives 0.
    val pctTecleado = pctDeCampo(inputManual)
    // The 0.01 margin absorbs small differences from the round trip through one- and two-decimal
    // text, so a value that matches the cap is not flagged.
    val excedeTope = hayPresentacion && pctTecleado > topeEfectivoPct + 0.01
    // This is the price sent for authorization when the cap is exceeded. It is floored at 0 for
    // discounts above 100%.
    val precioSolicitado = (precioPresentacion * (1.0 - pctTecleado / 100.0)).coerceAtLeast(0.0)
    // A blank field shows the discount held by the caller instead of 0, so the summary reflects
    // what is applied.
    val pctDisplay = pctRedondeado(precioPresentacion, if (inputManual.isBlank()) descuentoPct else pctTecleado)
    val descMonto = precioPresentacion * (pctDisplay / 100.0)
    val precioFinal = precioPresentacion - descMonto

    // Keyed on the authorization state. Only Aprobado acts: it stores the granted price, reports
    // the matching discount (capped at 99.9, not rounded to cents), hides the authorization view
    // and closes the panel.
    LaunchedEffect(estadoAutorizacion) {
        (estadoAutorizacion as? EstadoAutorizacionPrecio.Aprobado)?.let { aprobado ->
            precioAutorizado = aprobado.precio
            // Skips reporting when the price is 0, which avoids dividing by zero.
            if (precioPresentacion > 0.0) {
                onDescuentoChange(
                    ((precioPresentacion - aprobado.precio) / precioPresentacion * 100.0).coerceIn(0.0, 99.9)
                )
            }
            onMostrarAutorizacion(false)
            onCerrar()
        }
    }

    // State holders are passed as objects rather than values so the content and the handlers below
    // can write to them. A missing onCancelar falls back to onCerrar.
    AppSurface(modifier, AppTheme.shapes.large) {
        DescuentoPanelContent(
            mostrandoAutorizacion = mostrandoAutorizacion,
            precioEnAutorizacionState = precioEnAutorizacionState,
            nombreProducto = nombreProducto,
            estadoAutorizacion = estadoAutorizacion,
            onSolicitarAutorizacion = onSolicitarAutorizacion,
            onMostrarAutorizacion = onMostrarAutorizacion,
            hayPresentacion = hayPresentacion,
            onCerrar = onCerrar,
            presSeleccionada = presSeleccionada,
            precioPresentacion = precioPresentacion,
            pctDisplay = pctDisplay,
            opcionSeleccionadaState = opcionSeleccionadaState,
            mostrarOpcionAlCosto = mostrarOpcionAlCosto,
            costoPresent = costoPresent,
            pctAlCosto = pctAlCosto,
            puedeExcederTope = puedeExcederTope,
            avisoAlCostoState = avisoAlCostoState,
            mostrarOpcionUtilidad = mostrarOpcionUtilidad,
            utilidadUnit = utilidadUnit,
            inputManualState = inputManualState,
            modoManualState = modoManualState,
            pctPrecioDesdeUtilidad = pctPrecioDesdeUtilidad,
            precDesc = precDesc,
            pctCatalogo = pctCatalogo,
            precioFinal = precioFinal,
            descMonto = descMonto,
            descuentoPct = descuentoPct,
            pctTecleado = pctTecleado,
            precioSolicitado = precioSolicitado,
            topeEfectivoPct = topeEfectivoPct,
            onDescuentoChange = onDescuentoChange,
            onCancelar = onCancelar ?: onCerrar,
            descuentoAlAbrir = descuentoAlAbrir,
            cs = cs,
            ty = ty,
            escribirEnCampo = escribirEnCampo,
            pctDeCampo = pctDeCampo,
            excedeTope = excedeTope,
            onUtilidadAplicada = onUtilidadAplicada,
        )
    }
}

// Porcentaje que deja el precio final redondeado a céntimos.
private fun pctRedondeado(precioPresentacion: Double, pct: Double): Double {
    // With no price there is nothing to round, so the percentage passes through unchanged.
    if (precioPresentacion <= 0.0) return pct
    // For example 72 at 12.3% gives 63.144, rounded to 63.14, which returns (72 − 63.14) / 72 ×
    // 100 = 12.3056%.
    val precioFinalRedondeado = (precioPresentacion * (1.0 - pct / 100.0) * 100.0).roundToLong() / 100.0
    return (precioPresentacion - precioFinalRedondeado) / precioPresentacion * 100.0
}

// Full-width percentage input with right-aligned text.
@Composable
internal fun CampoPorcentaje(value: String, suffix: String, onValueChange: (String) -> Unit) {
    // Forwards the text unchanged, so any filtering must happen in the callback the caller passes.
    AppTextField(value = value, onValueChange = { t -> onValueChange(t) }, modifier = Modifier.fillMaxWidth(), label = suffix, textAlign = TextAlign.End)
}

/**
 * Summary card driven by the sign of descMonto. A positive amount is shown as a discount, a
 * negative one as a surcharge with its absolute value, and zero shows a dash with the original
 * price not struck through.
 */
@Composable
internal fun ResumenDescuentoCard(precioLista: Double, descMonto: Double, precioFinal: Double) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val hayDescuento = descMonto > 0
    val hayRecargo = descMonto < 0
    val precioMovido = hayDescuento || hayRecargo

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Precio original — tachado si hay descuento o recargo
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AppText(text = "Precio original", color = cs.onSurfaceVariant, style = ty.bodyMedium)
            AppText(
                text = formatCurrencyWithSymbol(precioLista),
                color = cs.onSurfaceVariant.copy(alpha = if (precioMovido) 0.6f else 1f),
                style = ty.bodyMedium.copy(
                    textDecoration = if (precioMovido) TextDecoration.LineThrough else null,
                ),
            )
        }
        // Línea de descuento/recargo
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AppText(
                text = if (hayRecargo) "Recargo aplicado" else "Descuento aplicado",
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium,
            )
            AppText(
                text = when {
                    hayDescuento -> "- ${formatCurrencyWithSymbol(descMonto)}"
                    // abs keeps the minus sign from appearing after the explicit plus.
                    hayRecargo -> "+ ${formatCurrencyWithSymbol(abs(descMonto))}"
                    else -> "—"
                },
                color = if (precioMovido) cs.tertiary else cs.onSurfaceVariant,
                style = ty.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        AppDivider(modifier = Modifier.padding(vertical = 2.dp))
        // Precio final
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(text = "Precio final", fontWeight = FontWeight.SemiBold, style = ty.titleSmall)
            AppText(
                text = formatCurrencyWithSymbol(precioFinal),
                color = if (precioMovido) cs.tertiary else cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = ty.titleLarge,
            )
        }
    }
}

// Draws the currency result field: a label on the left and the formatted amount on the right.

@Composable
internal fun CampoResultadoMoneda(etiqueta: String, value: Double, sign: String = "") {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only positive values are shown. Zero or a negative value renders a dash in the muted color.
    val hayValor = value > 0.0
    val modifier = Modifier
        .fillMaxWidth()
        .clip(AppTheme.shapes.large)
        .background(cs.surfaceVariant.copy(alpha = 0.4f))
        .padding(horizontal = 16.dp, vertical = 12.dp)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            text = etiqueta,
            style = ty.labelLarge,
            color = cs.onSurfaceVariant
        )
        AppText(
            text = if (hayValor) "$sign ${formatCurrencyWithSymbol(value)}".trim() else "—",
            style = ty.titleLarge,
            color = if (hayValor) cs.tertiary else cs.onSurfaceVariant,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Option card with the title and value stacked on the left and the percentage on the right. All
 * three strings come already formatted from the caller. The title uses onColor at 85% opacity to
 * sit below the value.
 */
@Composable
internal fun TarjetaOpcionDescuento(
    titulo: String,
    valor: String,
    pct: String,
    color: Color,
    onColor: Color
) {
    val typography = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(color)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            AppText(
                text  = titulo,
                style = typography.bodyMedium,
                color = onColor.copy(alpha = 0.85f)
            )
            AppText(
                text  = valor,
                style = typography.titleMedium,
                color = onColor,
                fontWeight = FontWeight.Bold
            )
        }
        AppText(
            text  = pct,
            style = typography.titleMedium,
            color = onColor,
            fontWeight = FontWeight.Bold
        )
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun DescuentoPanelPreview() {
    // Preview with no discount applied and no permission to exceed the cap. The positional
    // arguments are the presentation, a reference cost of 9.5, a discount of 0 and empty change
    // and close callbacks.
    TiendaAppSaaSTheme {
        DescuentoPanel(
            presentacionPreview, 9.5, 0.0, {}, {},
            puedeDescontar = true, puedeExcederTope = false, mostrarCostos = true,
        )
    }
}

@Preview
@Composable
private fun DescuentoPanelManualPreview() {
    // Same panel opened with a 12.5% discount and permission to exceed the cap.
    TiendaAppSaaSTheme {
        DescuentoPanel(
            presentacionPreview, 9.5, 12.5, {}, {},
            puedeDescontar = true, puedeExcederTope = true, mostrarCostos = true,
        )
    }
}

// The "al costo" option shows a lock when the user may not exceed the cap.
internal fun lockIconFor(
    puedeExcederTope: Boolean,
    it: OpcionDescuento
): ImageVector? = if (it == OpcionDescuento.AL_COSTO && !puedeExcederTope) AppIcons.lock else null

// Manual input as desired profit %: converted to a price discount % and capped.
internal fun onManualInputChanged(
    onDescuentoChange: (Double) -> Unit,
    inputManual: MutableState<String>,
    pctPrecioDesdeUtilidad: (Double) -> Double,
    topeEfectivoPct: Double,
    precioPresentacion: Double,
    v: String,
) {
    // The field keeps the raw text even when it does not parse. In that case nothing is reported,
    // so the previous discount stays applied.
    inputManual.value = v
    if (v.isBlank()) {
        onDescuentoChange(0.0)
    } else {
        // The profit percentage is clamped to 0–100 before conversion, and the resulting price
        // percentage is clamped to the effective cap.
        v.toDoubleOrNull()?.let {
            onDescuentoChange(
                pctRedondeado(
                    precioPresentacion,
                    pctPrecioDesdeUtilidad(it.coerceIn(0.0, 100.0)).coerceIn(0.0, topeEfectivoPct),
                ),
            )
        }
    }
}

internal fun onPrecioCentsChanged(
    onDescuentoChange: (Double) -> Unit,
    precio: Double,
    topeEfectivoPct: Double,
    inputManual: MutableState<String>,
    precioPresentacion: Double,
    cents: Long?,
) {
    // A null or zero amount clears the field and reports no discount.
    if (cents == null || cents == 0L) {
        inputManual.value = ""
        onDescuentoChange(0.0)
    } else {
        // Cents become a price, for example 6300 is 63.00. Only an upper bound is applied, so
        // whatever lower value pctDesdePrecioFinal returns is passed through. The conversion uses
        // precio while the rounding uses precioPresentacion.
        val precioTecleado = cents / 100.0
        inputManual.value = formatTwoDecimals(precioTecleado)
        onDescuentoChange(
            pctRedondeado(
                precioPresentacion,
                pctDesdePrecioFinal(precio, precioTecleado).coerceAtMost(topeEfectivoPct),
            ),
        )
    }
}

/**
 * Percentage mode is labelled "%"; any other mode is labelled "Q".
 */
internal fun unidadManualLabel(it: ModoDescuentoManual) =
    if (it == ModoDescuentoManual.PORCENTAJE) "%" else "Q"

internal fun onModoManualSelected(
    sincronizarInputManual: () -> Unit,
    modoManual: MutableState<ModoDescuentoManual>,
    modo: ModoDescuentoManual,
) {
    // Reselecting the current mode does nothing. Otherwise the mode is stored first, so the sync
    // callback sees the new mode when it rewrites the field.
    if (modoManual.value != modo) {
        modoManual.value = modo
        sincronizarInputManual()
    }
}

internal fun onMontoCentsChanged(
    onDescuentoChange: (Double) -> Unit,
    precio: Double,
    topeEfectivoPct: Double,
    inputManual: MutableState<String>,
    precioPresentacion: Double,
    cents: Long?,
) {
    // Same empty handling as the price handler: null or zero clears the field and reports no
    // discount.
    if (cents == null || cents == 0L) {
        inputManual.value = ""
        onDescuentoChange(0.0)
    } else {
        // For example 900 cents is 9.00 off a price of 72, which gives 12.5%, clamped to 0–cap
        // before rounding.
        val monto = cents / 100.0
        inputManual.value = formatTwoDecimals(monto)
        onDescuentoChange(
            pctRedondeado(
                precioPresentacion,
                (monto / precio * 100.0).coerceIn(0.0, topeEfectivoPct),
            ),
        )
    }
}

internal fun onPctTextChanged(
    onDescuentoChange: (Double) -> Unit,
    inputManual: MutableState<String>,
    topeEfectivoPct: Double,
    precioPresentacion: Double,
    v: String,
) {
    // The field keeps what was typed even above the cap, while the reported value is clamped. For
    // example, a cap of 10 with 15 typed reports 10, and excedeTope in the panel still sees 15.
    inputManual.value = v
    if (v.isBlank()) {
        onDescuentoChange(0.0)
    } else {
        v.toDoubleOrNull()?.let {
            onDescuentoChange(
                pctRedondeado(precioPresentacion, it.coerceIn(0.0, topeEfectivoPct)),
            )
        }
    }
}

internal fun onOfertaUsada(
    escribirEnCampo: (Double) -> Unit,
    precioPresentacion: Double,
    oferta: Double,
    onDescuentoChange: (Double) -> Unit,
    pctDeCampo: (String) -> Double,
    topeEfectivoPct: Double,
    opcionSeleccionada: MutableState<OpcionDescuento>,
    inputManual: MutableState<String>,
) {
    // Order matters: the option is switched first so escribirEnCampo writes a price, and
    // pctDeCampo then reads the field back as a final price.
    opcionSeleccionada.value = OpcionDescuento.PRECIO_FINAL
    escribirEnCampo(pctDesdePrecioFinal(precioPresentacion, oferta))
    // The discount is reported from the two-decimal text just written, so the applied value
    // matches what the field shows.
    onDescuentoChange(
        pctRedondeado(
            precioPresentacion,
            pctDeCampo(inputManual.value).coerceIn(0.0, topeEfectivoPct),
        ),
    )
}

@Composable
internal fun UsarOfertaLabel(
    oferta: Double,
    pctCatalogo: Double?,
) {
    // pctCatalogo must be non-null here; the !! throws otherwise, so callers show this label only
    // when an offer percentage exists.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        AppIcon(AppIcons.localOffer, null, Modifier.size(16.dp))
        AppText("Usar ${formatCurrencyWithSymbol(oferta)} (-${formatOneDecimal(pctCatalogo!!)}%)")
    }
}

// Restores the discount the dialog opened with before leaving.
internal fun onCancelarOCerrar(
    onDescuentoChange: (Double) -> Unit,
    descuentoAlAbrir: Double,
    onCancelar: (() -> Unit)?,
    onCerrar: () -> Unit,
    inputManual: MutableState<String>,
) {
    // The opening discount is restored as captured, without cent rounding. Clearing the field
    // makes the summary fall back to that value.
    onDescuentoChange(descuentoAlAbrir)
    inputManual.value = ""
    (onCancelar ?: onCerrar)()
}

// Applies the chosen discount, or asks for authorization when it exceeds the cap.
internal fun onAplicarDescuento(
    enAlCosto: Boolean,
    pctAlCosto: Double?,
    onCerrar: () -> Unit,
    excedeTope: Boolean,
    precioSolicitado: Double,
    onMostrarAutorizacion: (Boolean) -> Unit,
    onDescuentoChange: (Double) -> Unit,
    precioPresentacion: Double,
    precioEnAutorizacion: MutableState<Double>,
    opcionSeleccionada: MutableState<OpcionDescuento>,
    inputManual: MutableState<String>,
    pctPrecioDesdeUtilidad: (Double) -> Double,
    topeEfectivoPct: Double,
    onUtilidadAplicada: (Double) -> Unit,
) {
    // The at-cost branch is checked before the cap, so the cap test is skipped when the at-cost
    // option is active.
    when {
        enAlCosto -> {
            pctAlCosto?.let { onDescuentoChange(pctRedondeado(precioPresentacion, it)) }
            onCerrar()
        }
        excedeTope -> {
            // The requested price is stored for the authorization view and the panel stays open.
            // The discount is applied later, when Aprobado arrives.
            precioEnAutorizacion.value = precioSolicitado
            onMostrarAutorizacion(true)
        }
        else -> {
            // The profit option is re-reported from the field text on apply. The other options
            // were already reported as the user typed, so they just close.
            if (opcionSeleccionada.value == OpcionDescuento.UTILIDAD) {
                inputManual.value.toDoubleOrNull()?.let {
                    val clamp = it.coerceIn(0.0, 100.0)
                    onDescuentoChange(
                        pctRedondeado(
                            precioPresentacion,
                            pctPrecioDesdeUtilidad(clamp).coerceIn(0.0, topeEfectivoPct),
                        ),
                    )
                    // The callback receives the clamped profit percentage, not the converted
                    // percentage off the price.
                    onUtilidadAplicada(clamp)
                }
            }
            onCerrar()
        }
    }
}

@Composable
internal fun RowScope.AplicarOPedirLabel(
    excedeTope: Boolean,
    enAlCosto: Boolean,
) {
    // Matches the order in onAplicarDescuento: with the at-cost option active the button always
    // reads "Aplicar descuento", even above the cap.
    AppText(
        if (excedeTope && !enAlCosto) "Pedir autorización" else "Aplicar descuento",
        maxLines = 1,
    )
}

private fun campoPorcentajeOnChange(onChange: (String) -> Unit, t: String) {
    // Acepta hasta un decimal ("5", "5.5"), con punto o coma decimal, y como máximo 5 caracteres.
    val limpio = t.replace(',', '.')
    // A comma becomes a dot, then the text is split so the part after the separator can be limited
    // to one digit. For example, "12,5" passes as "12.5", while "12.55" and "123456" are dropped.
    val partes = limpio.split('.')
    // Rejected text is not forwarded, so the field keeps its previous value. Signs and letters
    // never pass.
    if (limpio.all { it.isDigit() || it == '.' } && partes.size <= 2 &&
        (partes.getOrNull(1)?.length ?: 0) <= 1 &&
        limpio.length <= 5) {
        onChange(limpio)
    }
}
