/*
 * Holds one product as decoded from a sync payload: its stock levels, reference cost, image
 * locations, category, department and unit names, sale-blocking flags and its list of
 * presentations. Related entities such as category, brand and unit come as plain name strings, not
 * nested objects.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync

import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so kotlinx.serialization fills in keys missing from the
 * JSON, while a payload without id fails to decode. When those keys are absent, the product is
 * active (estado true), of type BIEN, and has no presentations.
 */
@Serializable
data class ProductoSyncResponse(
    val id: Long,
    val codigoInterno: String = "",
    val nombre: String = "",
    val nombreFacturacion: String? = null,
    val descripcion: String? = null,
    val etiquetas: String? = null,
    val controlaStock: Boolean = false,
    val requiereVencimiento: Boolean = false,
    val stockActual: Double = 0.0,
    val stockMinimo: Double = 0.0,
    val nivelReposicion: Double = 0.0,
    val precioCostoReferencia: Double = 0.0,
    val nombreImagen: String? = null,
    val urlImagenFull: String? = null,
    val urlImagenThumb: String? = null,
    val estado: Boolean = true,
    val fechaRegistro: String = "",
    val diasNuevo: Int = 0,
    val fechaUltimaModificacion: String? = null,
    val categoriaNombre: String = "",
    val departamentoNombre: String = "",
    val unidadMedidaNombre: String = "",
    val unidadMedidaAbreviatura: String? = null,
    val marcaNombre: String? = null,
    val notaInterna: String? = null,
    val tipoProducto: String = "BIEN",
    val precioAbierto: Boolean = false,
    val ventaBloqueada: Boolean = false,
    val ventaBloqueadaMotivo: String? = null,
    val presentaciones: List<PresentacionSyncResponse> = emptyList()
)
