/*
 * Turns a failed purchases request into an inline error message in UI state, ignoring failures
 * whose seq no longer equals compSeq.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

private suspend fun ReporteFiscalViewModel.aplicarErrorCompras(
    seq: Int,
    e: BackendException,
) {
    if (seq != compSeq) return
    // Limite del plan: muestra el dialogo de error.
    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
    // Status 403 and 404 get fixed texts, and others use the backend message. For example, a 500
    // with a blank mensaje shows the generic fallback.
    val msg =
        when (e.statusCode) {
            403 -> "No tenés permiso para ver las compras fiscales."
            404 -> "El servidor todavía no expone las compras fiscales."
            else -> e.mensaje.ifBlank { "No se pudieron cargar las compras." }
        }
    _uiState.update { it.copy(loadingCompras = false, errorCompras = msg) }
}
