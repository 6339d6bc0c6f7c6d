package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * None of these fields may be null; the certificador code, name and NIT are held separately.
 */
data class IntegracionFel(
    val certificador: String,
    val certificadorNombre: String,
    val certificadorNit: String,
    val modalidad: ModalidadFel,
    val descripcion: String,
)
