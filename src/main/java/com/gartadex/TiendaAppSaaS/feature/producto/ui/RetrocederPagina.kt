/*
 * Animates one page back, with coerceAtLeast(0) keeping the target at page 0 or above.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun retrocederPagina(pager: PagerState) {
    pager.animateScrollToPage((pager.currentPage - 1).coerceAtLeast(0))
}
