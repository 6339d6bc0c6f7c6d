/*
 * Models a batch's certification states as a closed set of cases, with a shared flag marking the
 * ones still in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/**
 * Estado de certificación de un lote.
 */
sealed interface EstadoLote {
    data object Esperando : EstadoLote
    data object Enviando : EstadoLote
    data class Certificando(val intento: Int, val maximo: Int) : EstadoLote
    data class Certificado(val serie: String?, val numero: String?) : EstadoLote {
        /**
         * Joins whichever parts are non-null with "-", e.g. serie "A", numero "15" gives "A-15",
         * and only "15" gives "15"; both null gives null.
         */
        val serieNumero: String?
            get() = listOfNotNull(serie, numero).joinToString("-").ifBlank { null }
    }
    data object PendienteConfirmar : EstadoLote
    data class Error(val mensaje: String) : EstadoLote

    /**
     * Certificado, PendienteConfirmar and Error count as not in progress.
     */
    val enCurso: Boolean get() = this is Esperando || this is Enviando || this is Certificando
}
