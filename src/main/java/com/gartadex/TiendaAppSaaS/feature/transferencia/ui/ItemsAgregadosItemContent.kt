/*
 * Draws one added transfer line per index: it takes the line at that index, finds its thumbnail by
 * productoId, and passes the arithmetic and the bloqueado flag on to LineaForm.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal

private class ItemsAgregadosItemContent(
    private val items: List<TransferenciaLineaForm>,
    private val thumbs: Map<Long, String?>,
    private val aritmetica: AritmeticaDecimal,
    private val bloqueado: Boolean,
    private val onQuitar: (Int) -> Unit,
) : (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val linea = items[index]
        LineaForm(
            linea = linea,
            thumbPath = thumbs[linea.productoId],
            aritmetica = aritmetica,
            bloqueado = bloqueado,
            onRemove = { onQuitar(index) },
        )
    }
}
