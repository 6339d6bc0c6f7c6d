/*
 * Holds what the facturacion UI shows for one product as a single immutable value. Only id,
 * nombre, nombreFacturacion and categoria must be passed. Every other field has a default: zero
 * prices and stock, no stock control, NivelInventario.NINGUNO, factor 1.0 and no presentaciones.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario

@Immutable
data class ProductoUiModel(
    val id:                     Long,
    val codigoInterno:          String  = "",
    val nombre:                 String,
    val nombreFacturacion:      String,
    val categoria:              String,
    val urlImagenThumb:         String?            = null,
    val controlaStock:          Boolean            = false,
    val nivelInventario:        NivelInventario    = NivelInventario.NINGUNO,
    val stockActual:            Double             = 0.0,
    val stockMinimo:            Double             = 0.0,
    val esNuevo:                Boolean            = false,
    val ventaBloqueada:         Boolean            = false,
    val ventaBloqueadaMotivo:   String?            = null,
    val presentacionId:         Long?              = null,
    val nombrePresentacion:     String             = "",
    val unidadAbreviatura:      String             = "",
    val factorPresentacionActiva: Double           = 1.0,
    val precioEfectivo:         Double             = 0.0,
    val precioOriginal:         Double             = 0.0,
    val tieneOferta:            Boolean            = false,
    val permitirDescuento:      Boolean            = false,
    val precioCostoReferencia:  Double             = 0.0,
    val unidadMedidaAbreviatura: String            = "",
    val codigoBarras:           String?            = null,
    val presentaciones:         List<PresentacionUiModel> = emptyList(),
)
