/*
 * Describes the body of a create-product request for kotlinx.serialization, with optional fields
 * defaulting to null and the two decimal stock fields encoded through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The unit, department and category ids, nombre, nombreFacturacion, controlaStock and
 * requiereVencimiento have no default, so every caller must supply them, while tipoProducto falls
 * back to BIEN and precioAbierto to false.
 */
@Serializable
data class CrearProductoRequest(
    val unidadMedidaId: Long,
    val departamentoId: Long,
    val categoriaId: Long,
    val marcaId: Long? = null,
    val proveedorPrincipalId: Long? = null,
    val nombre: String,
    val nombreFacturacion: String,
    val descripcion: String? = null,
    val codigoInterno: String? = null,
    val ubicacion: String? = null,
    val controlaStock: Boolean,
    val requiereVencimiento: Boolean,
    @Serializable(with = DecimalSerializer::class)
    val stockMinimo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val nivelReposicion: Decimal? = null,
    val etiquetas: String? = null,
    val tipoProducto: String = "BIEN",
    val precioAbierto: Boolean = false,
    val propiedades: List<ValorPropiedadItemRequest>? = null
)
