@file:JvmName("LoteAgrupadoKt")

package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse

/**
 * Agrupa las filas planas del backend (una por bodega) en una entrada por lote.
 * Los datos del lote se toman de la primera fila; la cantidad disponible es la
 * suma de todas las filas y el lote queda agotado si esa suma no es positiva.
 * El desglose por bodega se ordena de mayor a menor cantidad.
 */
fun List<LoteInventarioResumenResponse>.agruparPorLote(): List<LoteAgrupado> =
    groupBy { it.id }.map { (id, filas) ->
        val primera = filas.first()
        // filas is never empty because groupBy only creates groups with rows, so first() is safe.
        // The total adds every bodega's quantity; for example, rows of 3 and 2 give 5.
        val total = filas.fold(Decimal.ZERO) { acc, f -> acc.mas(f.cantidadDisponible) }
        // A zero or negative total marks the lote agotado. A null requiereVencimiento becomes
        // false, and a null bodega name becomes "Sin bodega".
        LoteAgrupado(
            id = id,
            numeroLote = primera.numeroLote,
            loteInterno = primera.loteInterno,
            tipoOrigen = primera.tipoOrigen,
            referenciaId = primera.referenciaId,
            fechaVencimiento = primera.fechaVencimiento,
            fechaIngreso = primera.fechaIngreso,
            requiereVencimiento = primera.requiereVencimiento == true,
            estadoVencimiento = primera.estadoVencimiento,
            diasParaVencer = primera.diasParaVencer,
            cantidadInicial = primera.cantidadInicial,
            costoUnitario = primera.costoUnitario,
            costoTotalInicial = primera.costoTotalInicial,
            cantidadDisponible = total,
            agotado = total.signum() <= 0,
            porBodega = filas
                .map { f -> LoteBodegaCantidad(f.nombreBodega ?: "Sin bodega", f.cantidadDisponible) }
                .sortedWith { a, b -> b.cantidadDisponible.minus(a.cantidadDisponible).signum() },
        )
    }
