/*
 * Orders sale and quotation entries oldest first by creation timestamp; entries with equal
 * timestamps compare as equal.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import java.util.Comparator

/** Orden ascendente por fecha de creación. */
class VentaLocalRepositoryCargarPedidosSortedBy<T> : Comparator<VentaLocalRepositoryCargarPedidosEntrada> {
    /**
     * Example: timestamps 100 and 200 give a negative result, so the entry at 100 sorts first.
     */
    override fun compare(a: VentaLocalRepositoryCargarPedidosEntrada, b: VentaLocalRepositoryCargarPedidosEntrada): Int =
        compareValues(a.fechaCreacion, b.fechaCreacion)
}
