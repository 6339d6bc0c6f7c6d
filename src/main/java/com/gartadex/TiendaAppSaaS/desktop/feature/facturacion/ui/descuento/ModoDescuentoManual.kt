package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

/**
 * File-private; not visible outside this file.
 */
private enum class ModoDescuentoManual { PORCENTAJE, MONTO }
