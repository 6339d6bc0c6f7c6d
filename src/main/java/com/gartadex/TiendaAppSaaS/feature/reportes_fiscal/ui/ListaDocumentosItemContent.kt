/*
 * Draws one fiscal document row of a lazy list from its index. It takes the time label from
 * fechaDe, mutes the tile when esAnulados is set and marks the row whose ventaId matches
 * state.ventaAbiertaId. It also sends taps to actions.abrir.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento

private class ListaDocumentosItemContent(
    private val items: List<Any?>,
    private val puedeAbrirVenta: Boolean,
    private val fechaDe: (FiscalDocumento) -> String,
    private val esAnulados: Boolean,
    private val state: ReporteFiscalUiState,
    private val actions: DocumentosFiscalesActions,
) : (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every item in the list must be a FiscalDocumento, or this cast throws.
        val doc = items[index] as FiscalDocumento
        // A document with no linked sale can always be opened, while one with a linked sale needs
        // puedeAbrirVenta.
        val abrible = doc.ventaId == null || puedeAbrirVenta
        // horaLabel stays null whenever parsearFechaHoraFiscal returns null.
        DocumentoFiscalRow(
            documento = doc,
            horaLabel =
                parsearFechaHoraFiscal(fechaDe(doc))
                    ?.let(::horaFiscal),
            tileMuted = esAnulados,
            abriendoVenta = doc.ventaId != null && doc.ventaId == state.ventaAbiertaId,
            onAbrir =
                if (abrible) {
                    { actions.abrir(doc) }
                } else {
                    null
                },
        )
    }
}
