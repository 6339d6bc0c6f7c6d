package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

/** Tipo de contenido de cada fila: ninguno (null). */
internal class CotizacionesTablaContentTypeLambda(
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Always yields null, so every row shares a single content type.
     */
    override fun invoke(index: Int): Any? = items[index].let {
        null
    }
}
