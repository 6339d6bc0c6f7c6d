package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/**
 * Filtro por origen para el historial de movimientos.
 *
 * [valores] son los códigos de origen que cubre cada opción. `PRESTAMO` no tiene un valor
 * único propio sino dos (desembolso y abono), por eso seleccionarlo incluye ambos.
 */
enum class OrigenFiltro(val etiqueta: String, val valores: List<String>) {
    VENTA("Ventas", listOf("VENTA")),
    GASTO("Gastos", listOf("GASTO")),
    COMPRA("Compras", listOf("COMPRA")),
    DEVOLUCION("Devoluciones", listOf("DEVOLUCION")),
    /**
     * The code differs from the enum name, so send valores, never name.
     */
    ARQUEO("Arqueos de caja", listOf("ARQUEO_CAJA")),
    /**
     * aValoresBackend flattens and de-duplicates, so selecting PRESTAMO sends both loan codes.
     */
    PRESTAMO("Préstamos", listOf("PRESTAMO_DESEMBOLSO", "PRESTAMO_ABONO")),
    AJUSTE_MANUAL("Movimientos manuales", listOf("AJUSTE_MANUAL")),
    SALDO_INICIAL("Saldo inicial", listOf("SALDO_INICIAL")),
}
