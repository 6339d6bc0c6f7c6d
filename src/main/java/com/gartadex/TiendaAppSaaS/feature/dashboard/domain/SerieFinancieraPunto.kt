package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDate

/**
 * Un punto de la serie que llena la gráfica del dashboard.
 *
 * La utilidad neta del punto es **ventas − costo − gastos**.
 */
data class SerieFinancieraPunto(
    val fecha: LocalDate,
    val etiqueta: String,
    /** Lo que **ingresó** por las ventas en este punto. */
    val ventas: Decimal,
    /** Lo que **salió** por costo en las líneas vendidas en este punto. */
    val costo: Decimal,
    /** Lo que **salió** por gastos en este punto. */
    val gastos: Decimal,
    /** `true` = el periodo ya transcurrió; `false` = aún no pasa. */
    val esReal: Boolean = true,
) {
    /**
     * Recomputed on every read, so copy() changes show up, and it can go negative: ventas 100,
     * costo 60, gastos 50 gives −10.
     */
    val utilidadNeta: Decimal get() = ventas - costo - gastos
}
