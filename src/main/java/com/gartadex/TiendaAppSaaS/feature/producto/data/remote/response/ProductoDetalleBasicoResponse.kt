/*
 * Holds the product detail payload decoded by kotlinx.serialization, exposing stock, pricing,
 * classification, audit and blocking fields as read-only values. Callers read the fields directly
 * and use one derived flag to tell services from goods.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so JSON without it fails to decode. A missing optional key falls back to
 * an empty string, false, zero, null or "BIEN". The precioCosto property is filled from the JSON
 * key "precioCostoReferencia".
 */
@Serializable
data class ProductoDetalleBasicoResponse(
    val id: Long,
    val codigoInterno: String = "",
    val nombre: String = "",
    val nombreFacturacion: String? = null,
    val descripcion: String? = null,
    val notaInterna: String? = null,
    val etiquetas: String? = null,
    val ubicacion: String? = null,
    val controlaStock: Boolean = false,
    val requiereVencimiento: Boolean = false,
    val tipoProducto: String = "BIEN",
    val precioAbierto: Boolean = false,
    val ventaBloqueada: Boolean = false,
    val ventaBloqueadaMotivo: String? = null,
    val stockActual: Decimal? = null,
    val stockExhibicion: Decimal? = null,
    val stockMinimo: Decimal? = null,
    val nivelReposicion: Decimal? = null,
    val nombreImagen: String? = null,
    val fechaRegistro: String? = null,
    val fechaUltimaModificacion: String? = null,
    val diasNuevo: Int = 0,
    val ultimoCambio: String? = null,
    val estado: Boolean = true,
    val departamentoNombre: String = "",
    val departamentoIcono: String? = null,
    val categoriaNombre: String = "",
    val categoriaIcono: String? = null,
    val unidadMedidaNombre: String = "",
    val marcaNombre: String? = null,
    val proveedorPrincipalId: Long? = null,
    val proveedorPrincipalNombre: String? = null,
    @SerialName("precioCostoReferencia")
    val precioCosto: Decimal? = null,
    val creadoPorNombre: String? = null,
    val modificadoPorNombre: String? = null
) {
    /**
     * Trims and ignores case, so " servicio " counts as a service, while the default "BIEN" gives
     * false. Being a getter with no backing field, it is not serialized.
     */
    val esServicio: Boolean
        get() = tipoProducto.trim().equals("SERVICIO", ignoreCase = true)
}
