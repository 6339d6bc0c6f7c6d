/*
 * Maps a grid index to a key by applying the supplied key function to that index's Aviso.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

internal class AvisosItemKey(
    private val key: (Any) -> Any,
    private val items: List<Aviso>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
