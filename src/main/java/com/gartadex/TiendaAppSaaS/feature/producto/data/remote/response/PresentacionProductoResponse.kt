/*
 * Holds one presentation of a product as read from a remote response, decoded with
 * kotlinx.serialization, with every Decimal amount passed through DecimalSerializer. Only id has
 * no default, so a payload that leaves out any other key still decodes and takes that field's
 * default value.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * When a key is missing, kotlinx.serialization uses the constructor default. A payload of just
 * {"id": 5} gives factorConversion and cantidadMinimaVenta built from "1", activo true, empty
 * strings and null for the nullable prices and flags. A null flag therefore means the key was
 * absent or sent as null, which is not the same as false.
 */
@Serializable
data class PresentacionProductoResponse(
    val id: Long,
    val productoId: Long = 0,
    val unidadMedidaId: Long = 0,
    val nombrePresentacion: String = "",
    @Serializable(with = DecimalSerializer::class)
    val factorConversion: Decimal = Decimal("1"),
    @Serializable(with = DecimalSerializer::class)
    val cantidadMinimaVenta: Decimal = Decimal("1"),
    val tipoPresentacion: String = "",
    val esPrincipal: Boolean = false,
    val codigoBarras: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioDescuento: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioOferta: Decimal? = null,
    val permitirDescuento: Boolean? = null,
    val precioFavorito: Boolean? = null,
    val activoOferta: Boolean? = null,
    val fechaInicioOferta: String? = null,
    val fechaFinOferta: String? = null,
    val diasAlertaOferta: Int? = null,
    val tipoCambio: String? = null,
    val diasVigenciaCambio: Int? = null,
    val visibleEnVenta: Boolean? = null,
    val visibleEnCompra: Boolean? = null,
    val visibleEnInventario: Boolean? = null,
    val activo: Boolean = true,
    val unidadNombre: String = "",
    val unidadAbreviatura: String? = null,
    val listCodigosBarrasecundarios: List<DetalleCodigoBarraSecundariosResponse>? = null,
    val subdivisionesInformativas: String? = null,
    // Descuento automático por volumen
    val activarDescuentoAutomatico: Boolean? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadMinDescuentoAut: Decimal? = null,
)
