package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote

/**
 * Estado local de una línea dentro del formulario de devolución.
 *
 * Mantiene los saldos pre-cargados:
 *  - [vendido]: cantidad vendida base.
 *  - [yaDevuelto]: ya devuelto sobre esta línea.
 *  - [neto]: lo disponible aún a devolver.
 *
 * El usuario edita las cantidades por línea ([cantidad], [subtotalDevolver]).
 */
data class DevolucionLineaUi(
    val ventaDetalleId: Long,

    val nombreProducto: String,
    val codigoInterno: String? = null,
    val presentacionNombre: String? = null,
    val unidadMedidaAbreviatura: String? = null,
    val esPorPresentacion: Boolean = false,
    val factorConversion: Decimal,

    val vendido: Decimal,
    val yaDevuelto: Decimal,
    val neto: Decimal,

    val precioUnitario: Decimal,
    val descuento: Decimal? = null,
    val subtotalVendido: Decimal,

    // Edición por línea
    val cantidad: Decimal = Decimal.ZERO,
    val subtotalDevolver: Decimal = Decimal.ZERO,

    val reingresaStock: Boolean = true,
    val motivoConsumo: MotivoConsumoLote? = null,
)
