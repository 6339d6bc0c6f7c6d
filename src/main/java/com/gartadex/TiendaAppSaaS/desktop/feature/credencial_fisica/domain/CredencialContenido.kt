/*
 * Carries the text and images to place on one credential, as an immutable value.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

import java.awt.image.BufferedImage

/**
 * Only nombre, iniciales and qrContent must be given; the other text fields default to empty, and
 * foto and logo default to null.
 */
data class CredencialContenido(
    val nombre: String,
    val iniciales: String,
    val cargo: String = "",
    val departamento: String = "",
    val rol: String = "",
    val codigo: String = "",
    val empresaNombre: String = "",
    val qrContent: String,
    val fechaGeneracion: String = "",
    val textoLibre: String = "",
    val foto: BufferedImage? = null,
    val logo: BufferedImage? = null
)
