/*
 * Groups what a discount selector receives from its caller: permission flags, a remembered margin
 * percentage and the price-authorization state. It also carries the sales configuration and
 * callbacks for reporting an applied margin or for requesting and resetting authorization. With
 * every default, discounting is off, authorization is Inactivo and the callbacks do nothing.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento.EstadoAutorizacionPrecio
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas

data class DescuentoSelector(
    val puedeDescontar: Boolean = false,
    val puedeExcederTope: Boolean = false,
    val mostrarCostos: Boolean = false,
    val utilidadRecordadaPct: Double? = null,
    val onUtilidadAplicada: (Double) -> Unit = {},
    val estadoAutorizacion: EstadoAutorizacionPrecio = EstadoAutorizacionPrecio.Inactivo,
    val onSolicitarAutorizacion: (codigoBarras: String, nombre: String, monto: Double) -> Unit = { _, _, _ -> },
    val onResetAutorizacion: () -> Unit = {},
    val configuracionVentas: ConfiguracionVentas = ConfiguracionVentas(),
)
