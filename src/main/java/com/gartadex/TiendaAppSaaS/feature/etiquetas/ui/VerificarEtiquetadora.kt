package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.ImpresionEtiquetas
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

/**
 * Consulta la etiquetadora y, si responde, guarda su nombre y preselecciona el tamaño usado
 * por última vez cuando coincide con un preset; si falla, queda como NO conectada.
 */
internal suspend fun EtiquetaImprimirViewModel.verificarEtiquetadora(impresion: ImpresionEtiquetas) {
    try {
        impresion.consultarEtiquetadora().onSuccess { info ->
            val presetUltimo = if (info.ultimoAnchoMm != null && info.ultimoAltoMm != null) {
                // A preset is chosen only when both width and height match exactly. Otherwise the
                // current selection stays.
                TamanoEtiqueta.PRESETS.firstOrNull { it.anchoMm == info.ultimoAnchoMm && it.altoMm == info.ultimoAltoMm }
            } else { null }
            // A matched preset turns off custom size. With no match, presetSeleccionado and
            // usarCustom keep their values.
            _uiState.update { s ->
                s.copy(
                    presetSeleccionado = presetUltimo ?: s.presetSeleccionado,
                    usarCustom = if (presetUltimo != null) false else s.usarCustom,
                    verificandoEtiquetadora = false,
                    etiquetadoraConectada = true,
                    etiquetadoraModelo = info.nombre,
                )
            }
        }.onFailure {
            // The printer name is left unchanged on failure.
            _uiState.update { it.copy(verificandoEtiquetadora = false, etiquetadoraConectada = false) }
        }
    } catch (ce: CancellationException) {
        // Cancelación: dar por terminada la verificación y propagar.
        _uiState.update { it.copy(verificandoEtiquetadora = false) }
        // Rethrow so cancellation is not swallowed.
        throw ce
    }
}
