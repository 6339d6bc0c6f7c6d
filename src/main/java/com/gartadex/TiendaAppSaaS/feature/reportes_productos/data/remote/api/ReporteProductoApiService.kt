/*
 * Wraps the product-report HTTP endpoints as suspend functions over one shared Ktor HttpClient.
 * Each JSON method sends a GET request and converts the body to its response type. When a report
 * takes a date range, the method adds desde and hasta as query parameters. The PDF variants call
 * the same path with a /pdf suffix and return raw bytes. Nothing is cached or caught, so network
 * and conversion errors reach the caller, and the calls can run in any order.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.CostoReferenciaSospechosoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.PreciosSinAjustarResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.ProductoFichaResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.ProductoPanelResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.SinRotarResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentasBajoCostoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentasSinCostoResponse

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Every call goes through the injected client. The paths are relative, so they resolve against
 * whatever base URL that client is configured with.
 */
class ReporteProductoApiService(private val client: HttpClient) {

    suspend fun panel(desde: String, hasta: String): ProductoPanelResponse =
        client.get("reportes/productos/panel") {
            // Both strings are sent unchanged, with no parsing and no check that desde comes
            // before hasta, so their format and range are left to the server.
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    /**
     * productoId is placed into the path itself, so an id of 42 requests
     * reportes/productos/42/ficha.
     */
    suspend fun ficha(productoId: Long, desde: String, hasta: String): ProductoFichaResponse =
        client.get("reportes/productos/$productoId/ficha") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    /**
     * This report takes no range, so it and its PDF variant are requested with no query
     * parameters.
     */
    suspend fun preciosSinAjustar(): PreciosSinAjustarResponse =
        client.get("reportes/productos/precios-sin-ajustar").body()

    suspend fun sinRotar(desde: String, hasta: String): SinRotarResponse =
        client.get("reportes/productos/sin-rotar") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    suspend fun ventasBajoCosto(desde: String, hasta: String): VentasBajoCostoResponse =
        client.get("reportes/productos/ventas-bajo-costo") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    suspend fun costoReferenciaSospechoso(desde: String, hasta: String): CostoReferenciaSospechosoResponse =
        client.get("reportes/productos/costo-referencia-sospechoso") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    suspend fun ventasSinCosto(desde: String, hasta: String): VentasSinCostoResponse =
        client.get("reportes/productos/ventas-sin-costo") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    /**
     * Reading the body as ByteArray skips JSON conversion and returns the PDF bytes as received,
     * for the caller to save or display.
     */
    suspend fun ventasBajoCostoPdf(desde: String, hasta: String): ByteArray =
        client.get("reportes/productos/ventas-bajo-costo/pdf") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    suspend fun preciosSinAjustarPdf(): ByteArray =
        client.get("reportes/productos/precios-sin-ajustar/pdf").body()

    suspend fun sinRotarPdf(desde: String, hasta: String): ByteArray =
        client.get("reportes/productos/sin-rotar/pdf") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    suspend fun costoReferenciaSospechosoPdf(desde: String, hasta: String): ByteArray =
        client.get("reportes/productos/costo-referencia-sospechoso/pdf") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()

    suspend fun ventasSinCostoPdf(desde: String, hasta: String): ByteArray =
        client.get("reportes/productos/ventas-sin-costo/pdf") {
            parameter("desde", desde); parameter("hasta", hasta)
        }.body()
}
