package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal

@Composable
private fun FilaDetalle(etiqueta: String, valor: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 120dp label width lines the values up in one column. The value takes the rest
        // of the row through weight.
        AppText(
            etiqueta,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(120.dp)
        )
        AppText(
            valor,
            style = AppTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
    }
    // Every row is followed by a divider, the last one included.
    AppDivider()
}

/**
 * Unmapped codes are shown as they are, so new types still display.
 */
private fun tipoVentaTexto(tipo: String): String = when (tipo) {
    "DIRECTA"               -> "Directa"
    "CON_PREPARACION"       -> "Con prep."
    "CON_PREP_Y_ENTREGA"    -> "Con entrega"
    else                    -> tipo
}

private fun modalidadTexto(m: String): String = when (m) {
    "CONTADO"   -> "Contado"
    "CREDITO"   -> "Crédito"
    "ABONADO"   -> "Abonado"
    else        -> m
}

/**
 * Empty and null both show as "—". Unknown states are lowercased with only the first letter
 * raised, so "EN_REVISION" becomes "En_revision".
 */
private fun estadoPagoCompra(e: String?): String = when (e) {
    "PAGADA"          -> "Pagada"
    "PENDIENTE_PAGO"  -> "Pendiente"
    "PAGO_PARCIAL"    -> "Parcial"
    ""               -> "—"
    null             -> "—"
    else             -> e.lowercase().replaceFirstChar { it.uppercase() }
}

/** Formatea el monto con el símbolo de moneda. */
private fun BigDecimal.enQ(): String = Decimal(toPlainString()).formatCurrencyWithSymbol()

/**
 * toPlainString keeps exponent notation out of Decimal. For example, BigDecimal("1E+3") becomes
 * "1000", not "1E+3".
 */
private fun BigDecimal.sinSimbolo(): String = Decimal(toPlainString()).sinSimbolo()

/** Formatea el monto sin símbolo de moneda. */
private fun Decimal.sinSimbolo(): String = formatCurrencyWithSymbol("").trim()

/** Convierte la hora ISO local "yyyy-MM-dd'T'HH:mm:ss" a "hh:mm AM/PM". Ej: "02:05 PM" */
private fun isoHora(iso: String?): String = runCatching {
    // Any failure returns "—": a null input (through !!), a missing or non-numeric hour, or a
    // format error. For example, "2026-06-01T14:05:00" gives "02:05 PM".
    val h = iso!!.substringAfter("T").take(5) // "HH:mm"
    val hr = h.substringBefore(":").toInt()
    val min = h.substringAfter(":")
    val ampm = if (hr < 12) "AM" else "PM"
    // Hour 0 becomes 12 AM and hour 12 stays 12 PM. The minutes are copied through as written,
    // without checks.
    val hr12 = when { hr == 0 -> 12; hr > 12 -> hr - 12; else -> hr }
    "%02d:%s %s".format(hr12, min, ampm)
}.getOrDefault("—")

/** Extrae solo la fecha "yyyy-MM-dd'T'..." → "dd/MM/yy". */
private fun isoFecha(iso: String?): String = runCatching {
    // A string with fewer than three dash-separated parts fails on the index and returns "—". For
    // example, "2026-06-04T10:00:00" gives "04/06/26".
    val p = iso!!.substringBefore("T").split("-")
    "${p[2]}/${p[1]}/${p[0].takeLast(2)}"
}.getOrDefault("—")

/**
 * The sample cash balance matches the other figures: 50 + 500 − 30 = 520.
 */
@Preview
@Composable
private fun CajaResumenPreview() {
    TiendaAppSaaSTheme {
        CajaResumenContent(
            state = CajaResumenUiState.Success(
                caja = CajaGeneral(
                    id = 1,
                    numeroCaja = 1,
                    nombreCaja = "Caja Principal",
                    montoInicial = BigDecimal("50.00"),
                    isActive = true,
                    fechaApertura = "2026-06-01T08:00:00",
                ),
                resumen = ResumenTurno(
                    montoInicial = BigDecimal("50.00"),
                    totalVentasEfectivo = BigDecimal("500.00"),
                    totalVentasTarjeta = BigDecimal("120.00"),
                    totalVentasYape = BigDecimal("30.00"),
                    totalVentasTransferencia = BigDecimal("0.00"),
                    totalAbonosEfectivo = BigDecimal("0.00"),
                    totalAbonosTarjeta = BigDecimal("0.00"),
                    totalAbonosYape = BigDecimal("0.00"),
                    totalAbonosTransferencia = BigDecimal("0.00"),
                    totalEgresos = BigDecimal("30.00"),
                    saldoEfectivoTeorico = BigDecimal("520.00"),
                ),
                egresos = listOf(
                    MovimientoResumen(
                        id = 1,
                        categoria = "Limpieza",
                        descripcion = "Uniformes",
                        monto = BigDecimal("30.00"),
                        fecha = "2026-06-04T10:00:00",
                        nombreUsuario = "Cajero Demo",
                    ),
                ),
                abonosRecibidos = emptyList(),
            ),
            onSalir = {},
            onRecargar = {},
            onAbrirCaja = {},
            onCerrarCaja = {},
            onVerRendicion = {},
            onRegistrarMovimiento = {},
            onCorregirApertura = {},
            onConfigurarCaja = {},
            esGerente = true,
        )
    }
}
