/*
 * Declares a kotlinx.serialization data class whose two nullable Decimal fields are encoded and
 * decoded through DecimalSerializer rather than a built-in serializer.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be omitted when constructing or decoding; limpiarMarca and
 * limpiarProveedorPrincipal are separate booleans from marcaId and proveedorPrincipalId, so a null
 * id and a true flag are distinct values.
 */
@Serializable
data class ActualizarProductoRequest(
    val unidadMedidaId: Long,
    val departamentoId: Long,
    val categoriaId: Long,
    val marcaId: Long? = null,
    val proveedorPrincipalId: Long? = null,
    val limpiarMarca: Boolean = false,
    val limpiarProveedorPrincipal: Boolean = false,
    val nombre: String,
    val nombreFacturacion: String,
    val descripcion: String? = null,
    val ubicacion: String? = null,
    val controlaStock: Boolean,
    val requiereVencimiento: Boolean,
    @Serializable(with = DecimalSerializer::class)
    val stockMinimo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val nivelReposicion: Decimal? = null,
    val etiquetas: String? = null,
)
