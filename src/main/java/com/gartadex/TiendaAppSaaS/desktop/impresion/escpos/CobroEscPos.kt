/*
 * Shared text helpers for ESC/POS tickets: fixed-width label lines, display names for payment
 * modality and method, ISO date-time reformatting, and company header lines. datosEmpresa emits
 * lines through the caller's ln callback, each gated by a ticket configuration flag. The date
 * formatters return the raw input, or part of it, when parsing fails.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse

// ESC ! 0x10: activa doble altura
internal val DOUBLE_HEIGHT = byteArrayOf(0x1B, '!'.code.toByte(), 0x10)

internal fun labelLine(label: String, valor: String, w: Int): String {
    // The label is padded to 9 characters, so the prefix is 11 wide and values line up; longer
    // labels widen it.
    val prefix = "${label.padEnd(9)}: "
    // The value is cut to the width left after the prefix, e.g. w = 32 leaves 21 characters.
    return prefix + valor.take(w - prefix.length)
}

internal fun formatModalidad(m: String): String = when (m) {
    "CONTADO" -> "Contado"
    "CREDITO" -> "Credito"
    "ABONADO" -> "Abonado"
    else -> m
}

internal fun formatFechaCorta(iso: String): String =
    try {
        // "2026-04-15T10:30:00" → "15/04/2026"
        val soloFecha = iso.substringBefore("T")
        // Fewer than three dash-separated parts throw here, and the catch returns the input
        // unchanged.
        val (y, m, d) = soloFecha.split("-")
        "$d/$m/$y"
    } catch (e: Exception) {
        iso
    }

internal fun formatFechaHora(iso: String): String {
    return try {
        // "2026-04-15T10:30:00" → "15/04/2026 10:30 AM"
        val (fecha, hora) = iso.split("T")
        val (y, mo, d) = fecha.split("-")
        val (h, min) = hora.split(":").let { it[0].toInt() to it[1] }
        val ampm = if (h < 12) "AM" else "PM"
        // Hour 0 becomes 12 AM, 13 becomes 1 PM, and 12 stays 12 PM.
        val h12 = when { h == 0 -> 12; h > 12 -> h - 12; else -> h }
        "$d/$mo/$y $h12:$min $ampm"
    } catch (e: Exception) {
        // Keeps the first 16 characters, which in ISO form cover date, hours and minutes.
        iso.take(16)
    }
}

/**
 * Unknown payment types are shown uppercased.
 */
internal fun metodoPago(tipoPago: String): String = when (tipoPago) {
    "EFECTIVO" -> "EFECTIVO"
    "TARJETA" -> "TARJETA"
    "TRANSFERENCIA" -> "TRANSFERENCIA"
    else -> tipoPago.uppercase()
}

/** Imprime NIT, dirección y teléfono según la config de visibilidad. */
internal fun datosEmpresa(
    config: ConfiguracionTicketResponse,
    info: InfoDocumentoEmpresaResponse?,
    ln: (String) -> Unit,
) {
    // Without document info, no company lines are printed.
    if (info == null) return
    if (config.mostrarNitEmpresa) {
        // A null NIT result prints nothing.
        com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.EmisorTicket.nit(null, info)?.let { ln("NIT: $it") }
    }
    if (config.mostrarDireccionEmpresa) {
        // Blank addresses and phones are skipped.
        info.direccionFiscal?.takeIf { it.isNotBlank() }?.let { ln(it) }
    }
    if (config.mostrarTelefonoEmpresa) {
        info.telefonoContacto?.takeIf { it.isNotBlank() }?.let { ln("Tel: ${info.telefonoContacto}") }
    }
}
