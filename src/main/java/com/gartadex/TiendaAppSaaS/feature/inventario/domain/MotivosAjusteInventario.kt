package com.gartadex.TiendaAppSaaS.feature.inventario.domain

/**
 * Motivos de ajuste de inventario que ofrece la app.
 *
 * Cada motivo lleva la etiqueta que ve el usuario y el codigo de movimiento
 * que le corresponde; varios motivos pueden compartir el mismo codigo.
 */
object MotivosAjusteInventario {

    data class Opcion(val etiqueta: String, val codigo: String)

    /**
     * Conteo físico and Otro both map to OTRO, so an option cannot be recovered from its code
     * alone; only the label tells them apart.
     */
    val OPCIONES = listOf(
        Opcion("Conteo físico", "OTRO"),
        Opcion("Daño", "DANO"),
        Opcion("Vencimiento", "VENCIMIENTO"),
        Opcion("Robo", "ROBO"),
        Opcion("Merma", "MERMA"),
        Opcion("Cambio", "CAMBIO"),
        Opcion("Reserva", "RESERVA"),
        Opcion("Otro", "OTRO")
    )
}
