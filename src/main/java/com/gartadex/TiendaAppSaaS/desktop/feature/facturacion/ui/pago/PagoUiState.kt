package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol

import java.math.BigDecimal

const val LABEL_CONSUMIDOR_FINAL = "Consumidor Final"

/** Formatea un importe en centavos como moneda con símbolo. */
fun Long.enQ(): String {
    // Scale 2 reads the Long as cents. For example, 1250 becomes "12.50" before formatting.
    val valor = BigDecimal.valueOf(this, 2).toPlainString()
    return Decimal(valor).formatCurrencyWithSymbol()
}

/**
 * Convierte una fecha "yyyy-MM-dd" a "dd/MM/yyyy" para mostrarla al usuario.
 * Si no tiene ese formato, se devuelve tal cual; si está en blanco, devuelve "".
 */
fun String.fechaVisible(): String {
    if (isBlank()) return ""
    return runCatching {
        // Needs three dash-separated parts. With fewer, destructuring throws and the input is
        // returned unchanged. Any extra parts are dropped.
        val (y, m, d) = split("-")
        "$d/$m/$y"
    }.getOrDefault(this)
}
