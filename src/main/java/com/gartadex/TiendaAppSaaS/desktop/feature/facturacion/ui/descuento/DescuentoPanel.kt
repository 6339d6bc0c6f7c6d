package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.calcularTopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.OrigenTopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.TopeDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

import java.util.Locale

import kotlinx.coroutines.delay

import kotlin.math.roundToLong

private val presentacionPreview = PresentacionUiModel(
    1L,
    "Paquete x 6",
    "paq",
    null,
    72.0,
    72.0,
    false,
    true,
    0.0,
    6.0,
    66.0,
    true,
)

private fun formatOneDecimal(value: Double): String = String.format(Locale.US, "%.1f", value)

private fun formatTwoDecimals(value: Double): String = String.format(Locale.US, "%.2f", value)

/** Solo acepta un número positivo y lo lleva a céntimos; cualquier otra cosa da null. */
private fun aCents(text: String): Long? = text.toDoubleOrNull()?.takeIf { it > 0 }?.let { (it * 100).roundToLong() }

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
    val presId = presSeleccionada?.id
    var modoManual by remember(presId) { mutableStateOf(ModoDescuentoManual.MONTO) }
    val precioPresentacion = presSeleccionada?.precio ?: 0.0
    val costoPresent = if (presSeleccionada != null) precioCostoReferencia * presSeleccionada.factorConversion else 0.0
    // Capped at 99.9 so this option never gives the item away. The price-over-cost check also
    // keeps the divisor positive.
    val pctAlCosto = if (presSeleccionada != null && precioCostoReferencia > 0.0 && precioPresentacion > costoPresent) {
        ((precioPresentacion - costoPresent) / precioPresentacion * 100.0).coerceIn(0.0, 99.9)
    } else {
        null
    }
    val utilidadUnit = if (presSeleccionada != null && precioCostoReferencia > 0.0) {
        (precioPresentacion - costoPresent).takeIf { it > 0.0 } ?: 0.0
    } else {
        0.0
    }
    val mostrarOpcionAlCosto = pctAlCosto != null && mostrarCostos
    val mostrarOpcionUtilidad = utilidadUnit > 0.0 && mostrarCostos
    // The remembered profit is only pre-filled when no discount is applied yet, so it never
    // overrides an existing discount.
    val premontarUtilidad = utilidadRecordadaPct != null && mostrarOpcionUtilidad && descuentoPct == 0.0
    // Keyed on the presentation id, so the text is set once per presentation and later inputs do
    // not reset it.
    var inputManual by remember(presId) {
        mutableStateOf(
            if (premontarUtilidad) formatOneDecimal(utilidadRecordadaPct!!.coerceIn(0.0, 100.0)) else ""
        )
    }
    val tope = presSeleccionada?.let {
        calcularTopeDescuento(it.precio, it.precioDescuento, it.permitirDescuento, puedeDescontar, puedeExcederTope)
    } ?: TopeDescuento(0.0, OrigenTopeDescuento.SIN_COSTO)
    var precioAutorizado by remember(presId) { mutableStateOf<Double?>(null) }
    var precioEnAutorizacion by remember(presId) { mutableStateOf(0.0) }
    val descuentoAlAbrir = remember(presId) { descuentoPct }
    // Un precio autorizado amplía el tope hasta su porcentaje, nunca lo reduce.
    val topeEfectivoPct = precioAutorizado?.takeIf { precioPresentacion > 0.0 }?.let { p ->
        ((precioPresentacion - p) / precioPresentacion * 100.0).coerceIn(0.0, 99.9).coerceAtLeast(tope.maximoPct)
    } ?: tope.maximoPct
    val precDesc = presSeleccionada?.precioDescuento
    val pctCatalogo = if (precDesc != null && precDesc > 0.0 && precDesc < precioPresentacion) {
        (precioPresentacion - precDesc) / precioPresentacion * 100.0
    } else {
        null
    }
    val hayPresentacion = presSeleccionada != null
    var opcionSeleccionada by remember(presId) {
        mutableStateOf(if (premontarUtilidad) OpcionDescuento.UTILIDAD else OpcionDescuento.MANUAL)
    }
    var avisoAlCosto by remember { mutableStateOf(false) }
    // El aviso de "al costo" se oculta solo a los 3 segundos.
    LaunchedEffect(avisoAlCosto) {
        if (avisoAlCosto) {
            delay(3000L)
            avisoAlCosto = false
        }
    }
    // Turns a percentage of the unit profit into a percentage of the price. Example: price 72,
    // cost 60, profit 12; 50% of the profit is 6, which is 8.33% of the price.
    val pctPrecioDesdeUtilidad: (Double) -> Double = { pctUtilidad ->
        if (precioPresentacion > 0.0) utilidadUnit * (pctUtilidad / 100.0) / precioPresentacion * 100.0 else 0.0
    }
    // Inverse of the conversion above, so 8.33% of a price of 72 with a profit of 12 gives back
    // 50%.
    val pctUtilidadDesdePrecio: (Double) -> Double = { pctPrecio ->
        if (utilidadUnit > 0.0) precioPresentacion * (pctPrecio / 100.0) / utilidadUnit * 100.0 else 0.0
    }
    // Convierte el texto del campo al % de descuento sobre el precio según la opción y el modo.
    val pctDeCampo: (String) -> Double = { texto ->
        val valor = texto.toDoubleOrNull() ?: 0.0
        when {
            // The profit option is checked first, so it wins over the manual mode.
            opcionSeleccionada == OpcionDescuento.UTILIDAD -> pctPrecioDesdeUtilidad(valor)
            // In amount mode the field holds money. Example: 7.20 on a price of 72 is 10%.
            modoManual == ModoDescuentoManual.MONTO ->
                if (precioPresentacion > 0.0) valor / precioPresentacion * 100.0 else 0.0
            else -> valor
        }
    }
    // Escribe en el campo el % de descuento sobre el precio en la unidad de la opción y el modo.
    val escribirEnCampo: (Double) -> Unit = { pct ->
        inputManual = when {
            opcionSeleccionada == OpcionDescuento.UTILIDAD -> formatOneDecimal(pctUtilidadDesdePrecio(pct))
            modoManual == ModoDescuentoManual.MONTO -> formatTwoDecimals(precioPresentacion * (pct / 100.0))
            else -> formatOneDecimal(pct)
        }
    }

    // Porcentaje que deja el precio final redondeado a céntimos.
    fun pctRedondeado(pct: Double): Double {
        if (precioPresentacion <= 0.0) return pct
        // Prices are rounded to cents, so the shown percentage matches the price charged. Example:
        // 72.00 at 1.234% gives 71.11152, rounded to 71.11, so the percentage becomes 0.89 / 72 ≈
        // 1.236%.
        val precioFinalRedondeado = (precioPresentacion * (1.0 - pct / 100.0) * 100.0).roundToLong() / 100.0
        return (precioPresentacion - precioFinalRedondeado) / precioPresentacion * 100.0
    }

    val pctTecleado = pctDeCampo(inputManual)
    // The 0.01 margin keeps a value that only drifted through the one- and two-decimal round trip
    // from counting as over the cap.
    val excedeTope = hayPresentacion && pctTecleado > topeEfectivoPct + 0.01
    // Clamped at zero so a discount above 100% never asks to authorize a negative price.
    val precioSolicitado = (precioPresentacion * (1.0 - pctTecleado / 100.0)).coerceAtLeast(0.0)
    // A blank field shows the discount already applied instead of zero.
    val pctDisplay = pctRedondeado(if (inputManual.isBlank()) descuentoPct else pctTecleado)
    val descMonto = precioPresentacion * (pctDisplay / 100.0)
    val precioFinal = precioPresentacion - descMonto

    // Runs again whenever the authorization state changes. Only an approval applies its price and
    // closes the panel.
    LaunchedEffect(estadoAutorizacion) {
        (estadoAutorizacion as? EstadoAutorizacionPrecio.Aprobado)?.let { aprobado ->
            precioAutorizado = aprobado.precio
            // Skipped when the price is zero to avoid dividing by zero.
            if (precioPresentacion > 0.0) {
                onDescuentoChange(
                    ((precioPresentacion - aprobado.precio) / precioPresentacion * 100.0).coerceIn(0.0, 99.9)
                )
            }
            onMostrarAutorizacion(false)
            onCerrar()
        }
    }

    AppSurface(modifier, AppTheme.shapes.large) {
        SeccionAutorizadorPrecio(
            visible = mostrandoAutorizacion,
            nombreProducto = nombreProducto,
            estadoAutorizacion = estadoAutorizacion,
            onSolicitarAutorizacion = onSolicitarAutorizacion,
            precioEnAutorizacion = precioEnAutorizacion,
            onMostrarAutorizacion = onMostrarAutorizacion,
            onVolver = { onMostrarAutorizacion(false) },
            pctSolicitado = pctDisplay,
            hayPres = hayPresentacion,
            cs = cs,
            ty = ty,
        )
    }
}
