/*
 * Filters each list emitted upstream down to the combos whose name, internal code, billing name,
 * label and barcode text contains every search word, then passes the result downstream.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.util.normalizeForSearch
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import kotlinx.coroutines.flow.FlowCollector

internal class ObservarParaVentaFilterCollector(
    private val downstream: FlowCollector<List<ComboConComponentesLocal>>,
    private val palabras: List<String>
) : FlowCollector<List<ComboConComponentesLocal>> {
    override suspend fun emit(value: List<ComboConComponentesLocal>) {
        val lista: List<ComboConComponentesLocal> = value
        // Keeps only combos whose searchable fields contain every search word
        val filtrado: List<ComboConComponentesLocal> = if (palabras.isEmpty()) lista
        else lista.filter { c ->
            val campos: Array<String?> = arrayOf(
                c.combo.nombre,
                c.combo.codigoInterno,
                c.combo.nombreFacturacion,
                c.combo.etiqueta,
                c.combo.codigoBarras
            )
            // Null fields become empty strings and are joined with spaces before normalizing, so
            // one null field does not drop the combo.
            val textoBusqueda = campos
                .joinToString(" ") { it.orEmpty() }
                .normalizeForSearch()
            // Only the combined text is normalized here, so each word matches only if it is
            // already in the form normalizeForSearch produces. Matching is by substring, so a word
            // can match part of a longer token.
            palabras.all { p -> textoBusqueda.contains(p) }
        }
        downstream.emit(filtrado)
    }
}
