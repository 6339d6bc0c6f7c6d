/*
 * Immutable data class bundling four string fields: nombre, uuid, tipoDispositivo and vinculadaEn.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

data class PantallaVinculadaUi(
    val nombre: String,
    val uuid: String,
    val tipoDispositivo: String,
    val vinculadaEn: String,
)
