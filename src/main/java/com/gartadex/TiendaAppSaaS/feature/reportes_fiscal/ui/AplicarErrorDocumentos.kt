/*
 * Maps a failed documents request to an inline error once its seq matches docSeq, also opening the
 * dialog on a plan-limit code.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

private suspend fun ReporteFiscalViewModel.aplicarErrorDocumentos(
    seq: Int,
    e: BackendException,
) {
    if (seq != docSeq) return
    // Limite del plan: muestra el dialogo de error.
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
    // Only 403 has fixed text here, so a 404 shows the backend message or the generic fallback.
    val msg =
        when (e.statusCode) {
            403 -> "No tenés permiso para ver los documentos fiscales."
            else -> e.mensaje.ifBlank { "No se pudieron cargar los documentos." }
        }
    _uiState.update {
        it.copy(
            loadingDocs = false,
            errorDocumentos = msg,
        )
    }
}
