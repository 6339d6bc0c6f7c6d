package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import kotlinx.coroutines.flow.update

/**
 * Certifica en serie los lotes, con reintentos, y al terminar recarga la
 * lista de candidatos.
 */
private suspend fun ReporteFiscalViewModel.ejecutarCertificacion(
    lotes: List<LoteConsolidacion>,
) {
    // Runs in series; lotes after the first failure are not attempted.
    for ((indice, lote) in lotes.withIndex()) {
        // certificandoIndice is 1-based, so the first lote shows as 1.
        _uiState.update { it.copy(certificandoIndice = indice + 1) }
        val certificado = certificarConReintentos(lote)
        // Se detiene en el primero que falla.
        if (!certificado) break
    }
    // Quita los estados en espera de los lotes procesados.
    val clavesProcesadas = lotes.map { it.clave }
    // Clears Esperando for every requested lote, including those skipped after a failure; other
    // states stay.
    _uiState.update { s ->
        s.copy(
            estadosLote = s.estadosLote.filterNot { (clave, estado) ->
                clave in clavesProcesadas && estado is EstadoLote.Esperando
            },
            certificando = false,
            certificandoTotal = 0,
            certificandoIndice = 0,
        )
    }
    avisarResultado(clavesProcesadas)
    _uiState.update {
        it.copy(
            refrescarPendientes = true,
            confirmacionCertificacion = null,
        )
    }
    // Reloads from the network only after flags and confirmation are cleared.
    cargarCandidatos(forzarRed = true)
}
