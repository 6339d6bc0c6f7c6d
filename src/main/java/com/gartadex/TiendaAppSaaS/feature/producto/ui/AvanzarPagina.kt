/*
 * Animates one page forward; coerceAtMost keeps the target at or below lista.lastIndex.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun avanzarPagina(pager: PagerState, lista: List<FotoCarrusel>) {
    pager.animateScrollToPage((pager.currentPage + 1).coerceAtMost(lista.lastIndex))
}
