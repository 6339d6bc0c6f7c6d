/*
 * Suspends while the given pager animates to page destino, using animateScrollToPage.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animarAPaginaDestinoVisor(pager: PagerState, destino: Int) {
    pager.animateScrollToPage(destino)
}
