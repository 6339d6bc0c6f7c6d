/*
 * Prints via impresion for the snapshot s's destino and publishes the outcome into _uiState. The
 * print call returns a result that is folded into EstadoEtiqueta.Exito or Error, a matching
 * feedback sound plays, then estado is replaced. On cancellation estado goes back to Idle and the
 * exception is rethrown.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.ImpresionEtiquetas

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

/** Ejecuta la impresión según el destino actual y publica el resultado en el estado. */
internal suspend fun EtiquetaImprimirViewModel.ejecutarImpresion(
    s: EtiquetaImprimirUiState,
    impresion: ImpresionEtiquetas,
    contenido: EtiquetaContenido,
    presentacionId: Long,
) {
    try {
        val resultado = when (s.destino) {
            DestinoImpresion.HOJA -> impresion.imprimirHoja(
                contenido,
                s.layoutEfectivo,
                s.tamanoEtiqueta,
                s.tamanoHoja,
                s.cantidadInt,
                s.guiasCorte,
                s.estiloGuia,
                presentacionId,
            ).map { "PDF de etiquetas generado." }

            // The TERMICA branch ignores tamanoHoja, guiasCorte and presentacionId; its message
            // embeds cantidadInt, e.g. 3 yields "3 etiqueta(s) enviada(s)...".
            DestinoImpresion.TERMICA -> impresion.imprimirEtiquetadora(contenido, s.layoutEfectivo, s.tamanoEtiqueta, s.cantidadInt)
                .map { "${s.cantidadInt} etiqueta(s) enviada(s) a la impresora." }
        }
        // A failure whose exception has no message shows the fallback text instead.
        val estado = resultado.fold(
            onSuccess = { EstadoEtiqueta.Exito(it) },
            onFailure = { EstadoEtiqueta.Error(it.message ?: "No se pudo imprimir.") },
        )
        // Sonido de resultado según éxito o error.
        feedbackSoundPlayer?.play(
            if (estado is EstadoEtiqueta.Error) FeedbackSound.ERROR else FeedbackSound.EXITO
        )
        _uiState.update { it.copy(estado = estado) }
    } catch (ce: CancellationException) {
        // Cancelación: volver el estado a Idle y propagar.
        _uiState.update { it.copy(estado = EstadoEtiqueta.Idle) }
        // Rethrowing lets the caller's coroutine finish cancelling instead of treating the print
        // as done.
        throw ce
    }
}
