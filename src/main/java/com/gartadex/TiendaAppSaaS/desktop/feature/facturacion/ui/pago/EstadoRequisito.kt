/*
 * Enumerates three requirement states, CUMPLE, FALTA and NO_EVALUADO, carrying no data.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

enum class EstadoRequisito { CUMPLE, FALTA, NO_EVALUADO }
