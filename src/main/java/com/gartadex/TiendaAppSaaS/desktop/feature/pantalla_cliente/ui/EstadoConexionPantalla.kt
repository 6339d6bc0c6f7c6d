/*
 * Names the five connection states a PantallaClienteUiState can carry.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

enum class EstadoConexionPantalla {
    SIN_VINCULO,
    MOSTRANDO_QR,
    ESPERANDO,
    CONECTADA,
    SERVIDOR_APAGADO,
}
