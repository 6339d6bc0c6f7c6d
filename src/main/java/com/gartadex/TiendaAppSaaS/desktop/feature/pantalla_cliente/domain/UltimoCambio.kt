/*
 * Holds the last change's action and, when given, the affected line id.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * lineaId defaults to null, so it may be left out.
 */
@Serializable
data class UltimoCambio(
    val accion: AccionCambio,
    val lineaId: String? = null,
)
