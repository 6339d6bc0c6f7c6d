package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import kotlinx.coroutines.flow.update

/**
 * Aplica los candidatos a consolidar cargados para la corrida `seq`:
 * si `conservarExcluidas`, conserva de la exclusión previa sólo los ids
 * que siguen siendo consolidables; si no, la vacía. Arma los lotes con
 * [LotesConsolidacion.armar] sobre los consolidables no excluidos.
 * Un `seq` viejo se descarta sin tocar el state.
 */
internal fun ReporteFiscalViewModel.aplicarCandidatos(
    candidatos: List<CandidatoConsolidacion>,
    seq: Int,
    conservarExcluidas: Boolean,
) {
    // A stale run returns before touching state, so a slower earlier load cannot overwrite newer
    // candidates.
    if (seq != candidatosSeq) return
    val consolidables = candidatos.filter { it.consolidable }
    _uiState.update { s ->
        val excluidas = if (conservarExcluidas) {
            // Keep only exclusions that are still consolidable, e.g. prior {1,2} with consolidable
            // ids {2,3} keeps {2}.
            val idsVigentes = consolidables.map { it.ventaId }.toSet()
            s.excluidas.filter { it in idsVigentes }.toSet()
        } else {
            emptySet()
        }
        // Lots cover only consolidable, non-excluded sales. The in-progress flag and any earlier
        // error are cleared.
        s.copy(
            candidatos = candidatos,
            lotes = LotesConsolidacion.armar(
                consolidables.filter { it.ventaId !in excluidas },
                s.tamanoLote,
            ),
            excluidas = excluidas,
            consolidando = false,
            errorMessage = null,
        )
    }
}
