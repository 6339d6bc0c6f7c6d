package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

/**
 * Dates are passed as strings, and the comparison bounds are nullable on their own. The export
 * result is nullable, so callers must handle getting no bytes.
 */
interface PanelAnaliticoRepository {

    /**
     * Exporta el reporte Estado de Resultados del período, opcionalmente
     * comparado con otro período.
     *
     * @param desde            Inicio del período actual
     * @param hasta            Fin del período actual
     * @param compararDesde    Inicio del período de comparación (opcional)
     * @param compararHasta    Fin del período de comparación (opcional)
     * @return bytes del reporte exportado.
     */
    suspend fun exportarEstadoResultados(
        desde              : String,
        hasta              : String,
        compararDesde      : String?,
        compararHasta      : String?
    ): ByteArray?

}
