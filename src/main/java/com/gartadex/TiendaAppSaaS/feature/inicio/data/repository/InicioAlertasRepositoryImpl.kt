/*
 * Fetches the home-screen alert summary for a date range and converts the API response into the
 * domain AlertasResumen. The repository passes the API call and the private mapper together as one
 * lambda to SafeApiCall.executeGet, so mapping happens inside that wrapped call.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.api.InicioAlertasApiService
import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response.AlertasProductoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.AlertasResumen
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.BajoMinimo
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.BajoMinimoItem
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.InicioAlertasRepository
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.LotePorVencer
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.PorVencer
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.mapper.toDomain

import kotlinx.datetime.LocalDate

/**
 * Holds no state of its own beyond the injected API service.
 */
class InicioAlertasRepositoryImpl(
    private val api: InicioAlertasApiService,
) : InicioAlertasRepository {

    /**
     * The desde and hasta strings go to the API unchanged, with no parsing or range check here;
     * the label names this call for SafeApiCall.
     */
    override suspend fun resumen(desde: String, hasta: String): AlertasResumen =
        SafeApiCall.executeGet("Inicio.alertasResumen") { api.resumen(desde, hasta).toDomain() }
}

/**
 * A section absent from the response stays null rather than becoming an empty section, while a
 * present section with null items gets an empty list. Totals are copied as sent, not recomputed,
 * so total can differ from items.size. Blank names fall back to the product id, for example
 * productoId 42 with a blank name yields "Producto #42"; blank category names and thumbnails
 * become null.
 */
private fun AlertasProductoResumenResponse.toDomain(): AlertasResumen = AlertasResumen(
    // Reutilizamos los mappers de DTO→dominio de reportes_productos.
    ventasBajoCosto = ventasBajoCosto?.toDomain(),
    ventasSinCosto = ventasSinCosto?.toDomain(),
    costoReferenciaSospechoso = costoReferenciaSospechoso?.toDomain(),
    preciosSinAjustar = preciosSinAjustar?.toDomain(),
    sinRotar = sinRotar?.toDomain(),
    bajoMinimo = bajoMinimo?.let { b ->
        BajoMinimo(
            total = b.total,
            items = (b.items ?: emptyList()).map { item ->
                BajoMinimoItem(
                    productoId = item.productoId,
                    nombre = item.nombre.ifBlank { "Producto #${item.productoId}" },
                    categoriaNombre = item.categoriaNombre?.takeIf { it.isNotBlank() },
                    stockActual = item.stockActual,
                    stockMinimo = item.stockMinimo,
                    faltan = item.faltan,
                    urlThumbnail = item.urlThumbnail?.takeIf { it.isNotBlank() },
                )
            },
        )
    },
    porVencer = porVencer?.let { p ->
        PorVencer(
            total = p.total,
            diasAlerta = p.diasAlerta,
            items = (p.items ?: emptyList()).map { lote ->
                LotePorVencer(
                    productoId = lote.productoId,
                    productoNombre = lote.productoNombre?.takeIf { it.isNotBlank() }
                        ?: "Producto #${lote.productoId}",
                    bodegaNombre = lote.bodegaNombre,
                    numeroLote = lote.numeroLote,
                    // Solo la parte de fecha (primeros 10 caracteres); si no se puede parsear queda null.
                    fechaVencimiento = lote.fechaVencimiento?.take(10)
                        ?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
                    cantidadDisponible = lote.cantidadDisponible,
                    diasParaVencer = lote.diasParaVencer,
                )
            },
        )
    },
)
