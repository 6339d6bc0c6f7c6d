package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/** Acción más reciente sobre las líneas del carrito (para animar la fila). */
@Serializable
enum class AccionCambio {
    AGREGAR,
    QUITAR,
    CANTIDAD,
    DESCUENTO,
    VACIAR,
}
