package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Datos de un producto para su edición.
 *
 * Solo `id` es obligatorio; los demás campos toman su valor por defecto
 * cuando no vienen en la respuesta.
 */
@Serializable
data class ProductoEdicionResponse(
    val id: Long,
    val codigoInterno: String? = null,
    val estado: Boolean = true,
    val nombre: String = "",
    val nombreFacturacion: String? = null,
    val descripcion: String? = null,
    val etiquetas: String? = null,
    val ubicacion: String? = null,
    val controlaStock: Boolean = false,
    val requiereVencimiento: Boolean = false,
    val tipoProducto: String = "BIEN",
    val precioAbierto: Boolean = false,
    @Serializable(with = DecimalSerializer::class) val stockMinimo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val nivelReposicion: Decimal? = null,
    val departamentoId: Long = 0L,
    val departamentoNombre: String = "",
    val categoriaId: Long = 0L,
    val categoriaNombre: String = "",
    val unidadMedidaBaseId: Long = 0L,
    val unidadMedidaBaseNombre: String = "",
    val unidadMedidaBaseAbreviatura: String? = null,
    val marcaId: Long? = null,
    val marcaNombre: String? = null,
    val proveedorPrincipalId: Long? = null,
    val proveedorPrincipalNombre: String? = null,
    val fechaRegistro: String? = null,
    val fechaUltimaModificacion: String? = null,
    val ultimoCambio: String? = null,
    val creadoPorNombre: String? = null,
    val modificadoPorNombre: String? = null,
)
