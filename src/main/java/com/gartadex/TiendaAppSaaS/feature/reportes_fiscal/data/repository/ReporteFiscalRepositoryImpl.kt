package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.mapper.toDomain
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.api.ReporteFiscalApiService
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.request.CertificarLoteRequest
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasPagina
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosPagina
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteCertificado
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.ReporteFiscalRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal

import kotlinx.datetime.LocalDateTime

/**
 * The ahora clock is read only by candidatosConsolidacion, so a fixed lambda makes that mapping
 * repeatable.
 */
class ReporteFiscalRepositoryImpl(
    private val api: ReporteFiscalApiService,
    // Reloj inyectable; por defecto, la fecha-hora de la empresa.
    private val ahora: () -> LocalDateTime = { ahoraEmpresa() }
) : ReporteFiscalRepository {

    override suspend fun resumenVentas(desde: String, hasta: String): FiscalResumenVentas =
        SafeApiCall.executeGet("fiscalResumenVentas") { api.resumenVentas(desde, hasta).toDomain() }

    override suspend fun resumenCompras(desde: String, hasta: String): FiscalComprasResumen =
        SafeApiCall.executeGet("fiscalResumenCompras") { api.resumenCompras(desde, hasta).toDomain() }

    // The mapper returns null when the month lacks dates, and error then throws
    // IllegalStateException inside the SafeApiCall block.
    override suspend fun mes(anio: Int, mes: Int): FiscalMes =
        SafeApiCall.executeGet("fiscalMes") { api.mes(anio, mes).toDomain() ?: error("El mes fiscal llegó sin fechas") }

    // The PDF bytes are returned as received, with no domain mapping.
    override suspend fun mesPdf(anio: Int, mes: Int): ByteArray =
        SafeApiCall.executeGet("fiscalMesPdf") { api.mesPdf(anio, mes) }

    override suspend fun documentos(
        desde: String,
        hasta: String,
        vista: VistaDocumentoFiscal,
        tipoDte: String?,
        receptorTipo: String?,
        q: String?,
        orden: OrdenDocumentoFiscal,
        ascendente: Boolean,
        page: Int,
        size: Int
    ): FiscalDocumentosPagina = SafeApiCall.executeGet("fiscalDocumentos") {
        // The search text is trimmed, and an empty result becomes null. For example, "  abc " is
        // sent as "abc", and "   " is sent as null.
        api.documentos(
            desde,
            hasta,
            vista.name,
            tipoDte,
            receptorTipo,
            q?.trim()?.takeIf { it.isNotEmpty() },
            orden.name,
            if (ascendente) "ASC" else "DESC",
            page,
            size
        ).toDomain()
    }

    override suspend fun compras(
        desde: String,
        hasta: String,
        credito: FiltroCreditoCompra,
        q: String?,
        orden: OrdenDocumentoFiscal,
        ascendente: Boolean,
        page: Int,
        size: Int
    ): FiscalComprasPagina = SafeApiCall.executeGet("fiscalCompras") {
        // The search text gets the same trim-to-null handling as documentos, and the credit filter
        // is sent by its enum name.
        api.compras(
            desde,
            hasta,
            credito.name,
            q?.trim()?.takeIf { it.isNotEmpty() },
            orden.name,
            if (ascendente) "ASC" else "DESC",
            page,
            size
        ).toDomain()
    }

    // Candidatos de consolidación; el momento actual se toma antes de la llamada.
    override suspend fun candidatosConsolidacion(
        fecha: String?, incluirResueltas: Boolean
    ): List<CandidatoConsolidacion> =
        SafeApiCall.executeGet("candidatosConsolidacion") {
            val momento = ahora()
            // Every candidate in the list is mapped with the same momento value, so all items are
            // judged against one instant rather than drifting during the map.
            api.candidatosConsolidacion(fecha, incluirResueltas)
                .map { it.toDomain(momento) }
        }

    // The idempotency key is forwarded unchanged alongside a request body built from ventaIds and
    // the optional aperturaCajaId.
    override suspend fun certificarLote(
        idempotencyKey: String, ventaIds: List<Long>, aperturaCajaId: Long?
    ): LoteCertificado =
        SafeApiCall.execute("certificarLoteConsolidado") {
            api.certificarLote(
                idempotencyKey,
                CertificarLoteRequest(ventaIds, aperturaCajaId)
            ).toDomain()
        }
}
