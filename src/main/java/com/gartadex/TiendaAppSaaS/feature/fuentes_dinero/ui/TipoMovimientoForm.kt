/*
 * Enumerates movement types, each with a label and a help text; reduceSaldo flags the three types
 * that lower the balance and esAjuste flags the two manual adjustments.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

enum class TipoMovimientoForm(val etiqueta: String, val ayuda: String) {
    /**
     * SALDO_INICIAL is the only type that MovimientoFormState.validar accepts with a blank
     * description.
     */
    SALDO_INICIAL(
        "Saldo inicial",
        "Establece el saldo inicial de la fuente. Úsalo solo al crear la fuente por primera vez, ya que no puede repetirse.",
    ),
    /**
     * INGRESO is the default type of a new MovimientoFormState.
     */
    INGRESO(
        "Ingreso",
        "Registra una entrada de dinero a esta fuente. Por ejemplo: depósitos, cobros o ingresos en efectivo.",
    ),
    EGRESO(
        "Egreso",
        "Registra una salida de dinero de esta fuente. Por ejemplo: pagos, retiros o gastos realizados.",
    ),
    /**
     * Counts as reducing this source's balance, and is the only type whose form requires a
     * destination source.
     */
    TRANSFERENCIA(
        "Transferencia",
        "Mueve dinero desde esta fuente hacia otra fuente del sistema. El saldo de origen se reduce y el destino aumenta.",
    ),
    AJUSTE_POSITIVO(
        "Ajuste positivo",
        "Corrección manual que incrementa el saldo sin registrar un ingreso real. Úsalo para cuadrar diferencias.",
    ),
    AJUSTE_NEGATIVO(
        "Ajuste negativo",
        "Corrección manual que reduce el saldo sin registrar un egreso real. Úsalo para cuadrar diferencias.",
    );

    /** Tipos que reducen el saldo de la fuente. */
    val reduceSaldo: Boolean
        get() = this == EGRESO || this == TRANSFERENCIA || this == AJUSTE_NEGATIVO

    /** Tipos de ajuste manual. */
    val esAjuste: Boolean
        get() = this == AJUSTE_POSITIVO || this == AJUSTE_NEGATIVO
}
