package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

/** Clave de cada fila para LazyColumn itemsIndexed(key = ...). */
internal class CotizacionesTablaKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * Passes the row's item along with its index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
