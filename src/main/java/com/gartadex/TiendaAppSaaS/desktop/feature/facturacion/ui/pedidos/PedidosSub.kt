/*
 * Two constants, SEGUIMIENTO and LOCALES, each naming one orders sub-section.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

internal enum class PedidosSub { SEGUIMIENTO, LOCALES }
