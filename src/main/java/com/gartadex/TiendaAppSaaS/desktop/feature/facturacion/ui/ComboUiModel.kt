package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario

/**
 * Carta de combo mostrada en el grid del POS y en el catálogo.
 *
 * `combosDisponibles` puede ser null cuando no hay dato de stock.
 * `componentes` y `niveles` vienen vacíos por defecto.
 */
@Immutable
data class ComboUiModel(
    val id: Long,
    val codigoInterno: String = "",
    val nombre: String,
    val precioEfectivo: Double,
    val urlImagenThumb: String? = null,
    val cantidadMinimaVenta: Double = 1.0,
    val unidadMedidaNombre: String? = null,
    val nivelInventario: NivelInventario = NivelInventario.NINGUNO,
    val combosDisponibles: Int? = null,
    val componentes: List<ComboComponenteUiModel> = emptyList(),
    /** True si es un combo surtido con tiers. */
    val esSurtido: Boolean = false,
    /** Precio menor entre los tiers. */
    val precioDesde: Double? = null,
    /** Detalle por tier. */
    val niveles: List<ComboNivelUiModel> = emptyList()
)
