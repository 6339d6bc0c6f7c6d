/*
 * Turns inventory codes and ISO date strings into Spanish display texts and expiry levels. fechaDe
 * parses the date part, the two day counters measure between that date and a given today, and the
 * text and level functions map those day counts to labels.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil

/**
 * Matching ignores case; unknown codes are shown as received and null as Desconocido.
 */
internal fun origenLoteTexto(tipo: String?): String =
    when (tipo?.uppercase()) {
        "COMPRA" -> "Compra"
        "TRANSFERENCIA_ENTRADA" -> "Transferencia"
        "DEVOLUCION_CLIENTE" -> "Devolución cliente"
        "PRODUCCION" -> "Producción"
        "AJUSTE_POSITIVO" -> "Ajuste positivo"
        else -> tipo ?: "Desconocido"
    }

internal fun tipoMovimientoTexto(tipo: String?): String =
    when (tipo?.uppercase()) {
        "COMPRA" -> "Compra"
        "VENTA" -> "Venta"
        "TRANSFERENCIA_SALIDA" -> "Transferencia salida"
        "TRANSFERENCIA_ENTRADA" -> "Transferencia entrada"
        "AJUSTE_POSITIVO" -> "Ajuste positivo"
        "AJUSTE_NEGATIVO" -> "Ajuste negativo"
        "CONSUMO_INTERNO" -> "Consumo interno"
        "DEVOLUCION_VENTA" -> "Devolución venta"
        "DEVOLUCION_PROVEEDOR" -> "Devolución a proveedor"
        "DEVOLUCION_COMPRA" -> "Devolución compra"
        "PRODUCCION" -> "Producción"
        "CONSUMO" -> "Consumo"
        "REVERSA_DEVOLUCION_PROVEEDOR" -> "Reversa devolución a proveedor"
        "REVERSA_CONSUMO_INTERNO" -> "Reversa consumo interno"
        else -> tipo ?: "Movimiento"
    }

private fun fechaDe(iso: String?): LocalDate? =
    try {
        // Keeps only the first 10 characters, the yyyy-MM-dd part of a timestamp; shorter or
        // malformed input yields null instead of throwing.
        iso?.trim()?.take(10)?.takeIf { it.length == 10 }?.let { LocalDate.parse(it) }
    } catch (e: IllegalArgumentException) {
        null
    }

/**
 * Positive for past dates: an entry 10 days before hoy gives 10.
 */
internal fun diasDesdeIngreso(fechaIngreso: String?, hoy: LocalDate): Int? =
    fechaDe(fechaIngreso)?.daysUntil(hoy)

/**
 * Negative once expired: a date 3 days before hoy gives -3.
 */
internal fun diasHastaVencimiento(fechaVencimiento: String?, hoy: LocalDate): Int? =
    fechaDe(fechaVencimiento)?.let { hoy.daysUntil(it) }

internal fun antiguedadTexto(dias: Int): String =
    when {
        dias < 1 -> "Hoy"
        dias < 30 -> "Hace $dias días"
        // Months are whole 30-day blocks rounded down, so 45 days gives 1 mes and 75 gives 2
        // meses; negative counts show Hoy.
        dias / 30 == 1 -> "Hace 1 mes"
        else -> "Hace ${dias / 30} meses"
    }

internal fun vencimientoTexto(dias: Int): String =
    when {
        dias < 0 -> "Vencido hace ${-dias}d"
        // Counts under 60 days stay in days, so 45 gives Vence en 45d, while 75 gives Vence en 2
        // meses.
        dias < 60 -> "Vence en ${dias}d"
        dias / 30 == 1 -> "Vence en 1 mes"
        else -> "Vence en ${dias / 30} meses"
    }

/**
 * So 14 days is PROXIMO and 60 is VIGENTE, the same point where vencimientoTexto switches to
 * months.
 */
internal fun nivelVencimiento(dias: Int): NivelVencimiento =
    when {
        dias < 0 -> NivelVencimiento.VENCIDO
        dias < 15 -> NivelVencimiento.PROXIMO
        dias < 60 -> NivelVencimiento.ATENCION
        else -> NivelVencimiento.VIGENTE
    }
