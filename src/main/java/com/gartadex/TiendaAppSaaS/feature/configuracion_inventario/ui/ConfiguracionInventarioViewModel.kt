package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response.ConfiguracionInventarioResponse

/**
 * The text field is seeded from the server integer, for example 30 becomes "30", so the form and
 * its text start in agreement.
 */
private fun ConfiguracionInventarioResponse.toFormState() = ConfiguracionInventarioFormState(
    generarStockEnCompra    = generarStockEnCompra,
    metodoCosteo            = MetodoCosteoUi.fromCodigo(metodoCosteo),
    permitirStockNegativo   = permitirStockNegativo,
    alertarStockMinimo      = alertarStockMinimo,
    controlaLotes           = controlaLotes,
    diasAlertaVencimiento   = diasAlertaVencimiento,
    diasAlertaVencimientoText = diasAlertaVencimiento.toString(),
    permiteRecepcionParcial = permiteRecepcionParcial,
    bloquearVentaSinStock   = bloquearVentaSinStock,
    kardexRegistraDevoluciones = kardexRegistraDevoluciones
)
