/*
 * Pairs a name with a Decimal amount; not a data class, so equality is by reference.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

internal class RepartoBodega(
    val nombre: String,
    val cantidad: Decimal
)
