package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Lo que hay que cambiar en una línea de compra, con su `texto` para mostrar. */
sealed interface PistaLinea {
    val texto: String
    data class CambiarCantidad(val cantidad: Long, override val texto: String) : PistaLinea
    /**
     * Cost is a whole number of cents, so 12.50 is stored as 1250.
     */
    data class CambiarCosto(val centavos: Long, override val texto: String) : PistaLinea
    data class Quitar(override val texto: String) : PistaLinea
}
