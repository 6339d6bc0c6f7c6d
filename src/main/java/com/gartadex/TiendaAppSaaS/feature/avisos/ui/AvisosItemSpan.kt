/*
 * Maps a grid index to a staggered-grid span by looking up that index's Aviso and passing it to
 * the supplied span function.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

internal class AvisosItemSpan(
    private val span: (Aviso) -> StaggeredGridItemSpan,
    private val items: List<Aviso>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int) = span(items[index])
}
