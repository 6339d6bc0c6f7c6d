package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import kotlinx.serialization.Serializable

// Respuesta completa de un combo.
@Serializable
data class ComboDetalleResponse(
    val id: Long,
    val tipo: String? = null,

    val codigoInterno: String = "",
    val nombre: String = "",
    val nombreFacturacion: String? = null,
    val descripcion: String? = null,
    val etiqueta: String? = null,
    val codigoBarras: String? = null,

    val unidadMedidaId: Long = 0,
    val unidadMedidaNombre: String? = null,
    val unidadMedidaAbreviatura: String? = null,

    val cantidadMinimaVenta: Double? = null,

    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal? = null,

    val permitirDescuento: Boolean = false,

    @Serializable(with = DecimalSerializer::class)
    val precioDescuento: Decimal? = null,

    val fechaInicio: String? = null,
    val fechaFin: String? = null,

    val estado: Boolean = true,
    val urlImagenFull: String? = null,

    @Serializable(with = DecimalSerializer::class)
    val costoCombo: Decimal? = null,

    @Serializable(with = DecimalSerializer::class)
    val utilidad: Decimal? = null,

    val combosDisponibles: Int? = null,

    // ── Composición ──
    val componentes: List<ComboComponenteResponse> = emptyList(),
    @Serializable(with = DecimalSerializer::class)
    val precioDesde: Decimal? = null,

    // ── Niveles ──
    val niveles: List<NivelComboResponse> = emptyList(),
) {
    /** Tipo parseado; nunca null. */
    val tipoCombo: ComboTipo get() = ComboTipo.desde(tipo)

    /** ¿El combo es de tipo ABIERTO? */
    val esSurtido: Boolean get() = tipoCombo == ComboTipo.ABIERTO
}
