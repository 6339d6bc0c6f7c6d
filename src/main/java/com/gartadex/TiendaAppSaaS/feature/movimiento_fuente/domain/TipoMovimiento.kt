/*
 * Lists the movement types with display labels, and esPositivo marks which ones add to a balance.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain

enum class TipoMovimiento(val etiqueta: String) {
    SALDO_INICIAL("Saldo inicial"),
    INGRESO("Ingreso"),
    EGRESO("Egreso"),
    TRANSFERENCIA_ENTRADA("Transferencia entrada"),
    TRANSFERENCIA_SALIDA("Transferencia salida"),
    AJUSTE_POSITIVO("Ajuste positivo"),
    AJUSTE_NEGATIVO("Ajuste negativo"),
    REVERSO_INGRESO("Reversión ingreso"),
    REVERSO_EGRESO("Reversión egreso");

    /**
     * REVERSO_EGRESO counts as positive, but REVERSO_INGRESO does not. The set is rebuilt on every
     * read.
     */
    val esPositivo: Boolean get() = this in setOf(SALDO_INICIAL, INGRESO, TRANSFERENCIA_ENTRADA, AJUSTE_POSITIVO, REVERSO_EGRESO)

    companion object {
        // Same as OrigenMovimiento.from: exact name match, otherwise null.
        fun from(raw: String?): TipoMovimiento? = entries.find { it.name == raw }
    }
}
