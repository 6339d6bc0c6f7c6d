/*
 * Declares three step states, COMPLETADO, ACTIVO and PENDIENTE, in that order.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

internal enum class PasoEstado { COMPLETADO, ACTIVO, PENDIENTE }
