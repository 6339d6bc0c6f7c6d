package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.mapper.toDomain
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.api.ReporteProductoApiService
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoFicha
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ReporteProductoRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import kotlinx.datetime.LocalDate

/**
 * Implements ReporteProductoRepository by passing each request to the API service. The date range
 * strings desde and hasta are forwarded unchanged, with no parsing or checks.
 */
class ReporteProductoRepositoryImpl(
    private val api: ReporteProductoApiService,
    private val hoy: () -> LocalDate = { hoyEmpresa() }
) : ReporteProductoRepository {

    override suspend fun panel(desde: String, hasta: String): ProductoPanel =
        SafeApiCall.executeGet("ReporteProductos.panel") {
            // hoy() is evaluated inside the block on each call, not stored at construction, so a
            // panel fetched on a later day is mapped against that later date.
            api.panel(desde, hasta).toDomain(hoy())
        }

    override suspend fun ficha(productoId: Long, desde: String, hasta: String): ProductoFicha =
        SafeApiCall.executeGet("ReporteProductos.ficha") {
            api.ficha(productoId, desde, hasta).toDomain()
        }

    override suspend fun preciosSinAjustar(): PreciosSinAjustar =
        SafeApiCall.executeGet("ReporteProductos.preciosSinAjustar") {
            api.preciosSinAjustar().toDomain()
        }

    override suspend fun sinRotar(desde: String, hasta: String): SinRotar =
        SafeApiCall.executeGet("ReporteProductos.sinRotar") {
            api.sinRotar(desde, hasta).toDomain()
        }

    override suspend fun ventasBajoCosto(desde: String, hasta: String): VentasBajoCosto =
        SafeApiCall.executeGet("ReporteProductos.ventasBajoCosto") {
            api.ventasBajoCosto(desde, hasta).toDomain()
        }

    override suspend fun costoReferenciaSospechoso(
        desde: String,
        hasta: String
    ): CostoReferenciaSospechoso =
        SafeApiCall.executeGet("ReporteProductos.costoSospechoso") {
            // The label here is "costoSospechoso", which is shorter than the method name, so
            // search for that string when tracing this call.
            api.costoReferenciaSospechoso(desde, hasta).toDomain()
        }

    override suspend fun ventasSinCosto(desde: String, hasta: String): VentasSinCosto =
        SafeApiCall.executeGet("ReporteProductos.ventasSinCosto") {
            api.ventasSinCosto(desde, hasta).toDomain()
        }

    override suspend fun exportarVentasBajoCostoPdf(desde: String, hasta: String): ByteArray =
        SafeApiCall.executeGet("ReporteProductos.ventasBajoCostoPdf") {
            // The API result is returned as it is, with no mapper step; callers get the PDF
            // content as a ByteArray.
            api.ventasBajoCostoPdf(desde, hasta)
        }

    override suspend fun exportarPreciosSinAjustarPdf(): ByteArray =
        SafeApiCall.executeGet("ReporteProductos.preciosSinAjustarPdf") {
            api.preciosSinAjustarPdf()
        }

    override suspend fun exportarSinRotarPdf(desde: String, hasta: String): ByteArray =
        SafeApiCall.executeGet("ReporteProductos.sinRotarPdf") {
            api.sinRotarPdf(desde, hasta)
        }

    override suspend fun exportarCostoReferenciaSospechosoPdf(
        desde: String,
        hasta: String
    ): ByteArray =
        SafeApiCall.executeGet("ReporteProductos.costoSospechosoPdf") {
            api.costoReferenciaSospechosoPdf(desde, hasta)
        }

    override suspend fun exportarVentasSinCostoPdf(desde: String, hasta: String): ByteArray =
        SafeApiCall.executeGet("ReporteProductos.ventasSinCostoPdf") {
            // Like the other exports, this uses executeGet, and the bytes pass through without any
            // conversion.
            api.ventasSinCostoPdf(desde, hasta)
        }
}
