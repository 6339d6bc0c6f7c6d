/*
 * Classifies shift-breakdown lines for display. direccion matches the upper-cased movement type
 * against two fixed sets to get income, expense or neutral. etiqueta then switches on the
 * upper-cased source type and uses direccion plus a REVERSO_ prefix to pick a label variant. Any
 * unknown source falls back to its own text with underscores turned to spaces and only the first
 * letter capitalized.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DesgloseTurnoItem

/** Source whose lines correspond to the physical drawer-count adjustment. */
const val ORIGEN_ARQUEO_CAJA = "ARQUEO_CAJA"

/** Direction of the line: income / expense / neutral. */
val DesgloseTurnoItem.direccion: DireccionDesglose
    get() {
        // Upper-casing makes matching case-insensitive, so "transferencia_entrada" yields INGRESO.
        val tipo = tipoMovimiento.uppercase()
        return when {
            tipo in TIPOS_DESGLOSE_INGRESO -> DireccionDesglose.INGRESO
            tipo in TIPOS_DESGLOSE_EGRESO -> DireccionDesglose.EGRESO
            else -> DireccionDesglose.NEUTRO
        }
    }

/** Human line label; always derived from the types, never from the
 *  descripción libre. */
val DesgloseTurnoItem.etiqueta: String
    get() {
        val tipo = tipoMovimiento.uppercase()
        // Reversal is detected only by the movement-type prefix, so a VENTA line with
        // REVERSO_INGRESO is labeled "Ventas anuladas".
        val esReverso = tipo.startsWith("REVERSO_")
        // Anything not INGRESO, NEUTRO included, takes the outgoing wording: a neutral
        // AJUSTE_MANUAL line reads "Egresos manuales".
        val esIngreso = direccion == DireccionDesglose.INGRESO
        // The source is upper-cased too, so "venta" and "VENTA" get the same label.
        return when (origenTipo.uppercase()) {
            "VENTA" -> if (esReverso) "Ventas anuladas" else "Ventas cobradas"
            "ABONO_VENTA" -> if (esReverso) "Abonos a créditos anulados" else "Abonos a créditos anteriores"
            "GASTO" -> if (esReverso) "Gastos anulados" else "Gastos"
            "COMPRA" -> if (esReverso) "Compras anuladas" else "Compras"
            "DEVOLUCION" -> "Devoluciones a clientes"
            "AJUSTE_MANUAL" -> if (esIngreso) "Ingresos manuales" else "Egresos manuales"
            "TRANSFERENCIA" -> if (esIngreso) "Transferencias recibidas" else "Transferencias enviadas"
            "PRESTAMO_DESEMBOLSO" ->
                if (esReverso) "Préstamos anulados" else if (esIngreso) "Préstamos recibidos" else "Préstamos entregados"
            "PRESTAMO_ABONO" ->
                if (esReverso) "Abonos de préstamo anulados" else if (esIngreso) "Cobros de préstamos" else "Pagos de préstamos"
            "SALDO_INICIAL" -> "Saldo inicial"
            // Arqueo labels depend only on direction, so an AJUSTE_POSITIVO adjustment reads
            // "Sobrante de arqueo".
            ORIGEN_ARQUEO_CAJA -> when (direccion) {
                DireccionDesglose.INGRESO -> "Sobrante de arqueo"
                DireccionDesglose.EGRESO -> "Faltante de arqueo"
                DireccionDesglose.NEUTRO -> "Arqueo de caja"
            }
            else -> (origenTipo.ifBlank { tipoMovimiento })
                .replace("_", " ").lowercase()
                .replaceFirstChar { it.uppercase() }
        }
    }

/**
 * Reversing an expense counts as income here. A type found in neither set, for example SALDO, is
 * NEUTRO.
 */
private val TIPOS_DESGLOSE_INGRESO = setOf(
    "INGRESO", "TRANSFERENCIA_ENTRADA", "AJUSTE_POSITIVO", "REVERSO_EGRESO"
)
/**
 * No entry repeats one in the income set, so checking income first never hides an expense type.
 */
private val TIPOS_DESGLOSE_EGRESO = setOf(
    "EGRESO", "TRANSFERENCIA_SALIDA", "AJUSTE_NEGATIVO", "REVERSO_INGRESO"
)
