package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/**
 * Consultas fiscales. Cada m\u00e9todo lee un agregado del backend.
 *
 * Los rangos son fechas en ISO-8601.
 */
interface ReporteFiscalRepository {

    /** Resumen fiscal de las ventas del per\u00edodo. */
    suspend fun resumenVentas(desde: String, hasta: String): FiscalResumenVentas

    /** Resumen fiscal de las compras del per\u00edodo. */
    suspend fun resumenCompras(desde: String, hasta: String): FiscalComprasResumen

    /** Tablero fiscal de UN mes. */
    suspend fun mes(anio: Int, mes: Int): FiscalMes

    /** PDF del mes: los datos de [mes] como documento guardable. */
    suspend fun mesPdf(anio: Int, mes: Int): ByteArray

    /**
     * P\u00e1gina de documentos fiscales del per\u00edodo que calza en la [vista].
     * [tipoDte] y [receptorTipo] filtran; [q] busca; [orden]/[ascendente] ordenan.
     */
    @Suppress("LongParameterList")
    suspend fun documentos(
        desde: String,
        hasta: String,
        vista: VistaDocumentoFiscal,
        tipoDte: String?,
        receptorTipo: String?,
        q: String?,
        orden: OrdenDocumentoFiscal,
        ascendente: Boolean,
        page: Int,
        size: Int,
    ): FiscalDocumentosPagina

    /**
     * P\u00e1gina del registro de compras del per\u00edodo, filtrada por [credito].
     */
    @Suppress("LongParameterList")
    suspend fun compras(
        desde: String,
        hasta: String,
        credito: FiltroCreditoCompra,
        q: String?,
        orden: OrdenDocumentoFiscal,
        ascendente: Boolean,
        page: Int,
        size: Int,
    ): FiscalComprasPagina

    /**
     * Ventas candidatas a consolidaci\u00f3n, opcionalmente de una [fecha] e incluyendo las ya resueltas.
     */
    suspend fun candidatosConsolidacion(fecha: String?, incluirResueltas: Boolean): List<CandidatoConsolidacion>

    /**
     * Certifica en lote las ventas dadas. Idempotente por [idempotencyKey].
     */
    suspend fun certificarLote(
        idempotencyKey: String,
        ventaIds: List<Long>,
        aperturaCajaId: Long?,
    ): LoteCertificado
}
