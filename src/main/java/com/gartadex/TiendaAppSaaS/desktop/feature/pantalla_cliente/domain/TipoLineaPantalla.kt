/*
 * Kinds of sale line the customer display can show.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Encoded by constant name, so renaming one changes serialized data.
 */
@Serializable
enum class TipoLineaPantalla { PRODUCTO, COMBO, SURTIDO }
