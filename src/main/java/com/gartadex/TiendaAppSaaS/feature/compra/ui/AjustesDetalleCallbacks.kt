/*
 * Groups optional onRegistrar, onAnular and onAdjuntarNota handlers, each null by default.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class AjustesDetalleCallbacks(
    val onRegistrar: (() -> Unit)? = null,
    val onAnular: ((Long) -> Unit)? = null,
    val onAdjuntarNota: ((Long) -> Unit)? = null
)
