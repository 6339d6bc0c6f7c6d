package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

/** Tipos de mensaje del protocolo de la pantalla del cliente. */
object TipoMensaje {
    /**
     * The protocol carries these string values; constant names can be renamed freely.
     */
    const val HOLA = "hola"
    const val BIENVENIDA = "bienvenida"
    const val ESTADO = "estado"
    const val ADIOS = "adios"
}
