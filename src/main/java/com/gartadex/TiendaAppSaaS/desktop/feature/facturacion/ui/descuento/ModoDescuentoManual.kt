package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

/**
 * Visible to the discount panel files of this module.
 */
internal enum class ModoDescuentoManual { PORCENTAJE, MONTO }
