package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

// Clave de cada item: aplica la función de clave al índice y al elemento de la lista.
internal class FilaKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws before the key function runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
