package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas

object LotesConsolidacion {

    /** Tope de una venta a consumidor final; el total de un lote debe quedar por debajo. */
    val TOPE_CONSUMIDOR_FINAL = Decimal("2500")

    /** Tamaños de lote permitidos (ventas por lote). */
    val TAMANOS = listOf(10, 15)

    /** Tamaño de lote por defecto. */
    const val TAMANO_DEFAULT = 10

    /** Máximo de días hacia atrás. */
    const val DIAS_ATRAS_MAX = 5

    /**
     * Agrupa las ventas en lotes **dentro de cada turno** (un turno nunca se mezcla con
     * otro). Dentro del turno las ventas van en orden cronológico; un lote se cierra al
     * llegar a [tamano] ventas o si agregar la siguiente haría que el total llegue al
     * tope de consumidor final (Q 2,500).
     *
     * Las ventas sin `aperturaCajaId` se agrupan aparte de las que sí lo tienen.
     */
    fun armar(
        ventas: List<CandidatoConsolidacion>,
        tamano: Int,
    ): List<LoteConsolidacion> {
        // Empty input gives an empty list.
        val lotes = mutableListOf<LoteConsolidacion>()
        // groupBy conserva el orden de aparición de cada turno tras ordenar por fecha.
        val porTurno = ventas
            .sortedBy { it.fechaVenta }
            .groupBy { it.aperturaCajaId }

        for ((apertura, ventasTurno) in porTurno) {
            // Every lot of the shift takes its number from the earliest sale. groupBy never yields
            // an empty group, so firstOrNull only gives null when that sale has no number.
            val turno = ventasTurno.firstOrNull()?.numeroTurno
            var actual = mutableListOf<Long>()
            var totalActual = Decimal.ZERO

            // A sale whose own total reaches the cap still forms its own lot, because the check is
            // skipped while the lot is empty. Example with the 2500 cap: 1500 then 900 totals 2400
            // and fits, but adding 200 would give 2600, so a new lot starts.
            for (v in ventasTurno) {
                // Si el actual no está vacío y agregar esta venta romperia el tamaño
                // o el tope, se cierra y se abre un lote nuevo.
                if (actual.isNotEmpty() && !cabe(actual.size, totalActual, v.total, tamano)) {
                    lotes += LoteConsolidacion(apertura, turno, actual)
                    // Assigning a fresh list instead of clearing leaves the list handed to the
                    // closed lot unchanged.
                    actual = mutableListOf()
                    totalActual = Decimal.ZERO
                }
                actual += v.ventaId
                totalActual = totalActual.mas(v.total)
            }
            if (actual.isNotEmpty()) {
                lotes += LoteConsolidacion(apertura, turno, actual)
            }
        }
        return lotes
    }

    /** ¿Entra otra venta de [monto] al lote? Depende del tamaño actual y el total acumulado. */
    fun cabe(cantidad: Int, total: Decimal, monto: Decimal, tamano: Int): Boolean =
        cantidad < tamano && total.mas(monto).minus(TOPE_CONSUMIDOR_FINAL).signum() < 0

    /**
     * Agrupa por documento las ventas de los candidatos con el estado pedido que ya
     * tienen documento. Cada grupo da un [LoteEmitido] con la serie y el número de su
     * primera venta, un lote con los ids de sus ventas y la suma de sus totales.
     * Ordenado por fecha de su primera venta.
     */
    fun agruparPorDocumento(
        candidatos: List<CandidatoConsolidacion>,
        estado: EstadoCertificacionCf,
    ): List<LoteEmitido> {
        return candidatos
            .filter { it.estadoCertificacion == estado && it.documentoFelId != null }
            .groupBy { it.documentoFelId!! }
            .map { (docId, ventas) ->
                val ordenadas = ventas.sortedBy { it.fechaVenta }
                // first() cannot fail here, because groupBy never yields an empty group.
                val primera = ordenadas.first()
                LoteEmitido(
                    documentoFelId = docId,
                    serie = primera.serie,
                    numero = primera.numero,
                    lote = LoteConsolidacion(
                        primera.aperturaCajaId,
                        primera.numeroTurno,
                        ordenadas.map { it.ventaId },
                    ),
                    total = ordenadas.fold(Decimal.ZERO) { acc, v -> acc.mas(v.total) },
                    primeraVenta = primera.fechaVenta,
                )
            }
            .sortedBy { it.primeraVenta }
    }
}
