/*
 * Loads the daily consolidated report, exports it as PDF bytes, and lists cash-register filter
 * options.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain

interface ConsolidadoDiaRepository {
    suspend fun obtener(fecha: String?, cajaId: Long? = null): ConsolidadoDia

    suspend fun exportarPdf(fecha: String?, cajaId: Long? = null): ByteArray

    suspend fun cajas(): List<CajaFiltro>
}
