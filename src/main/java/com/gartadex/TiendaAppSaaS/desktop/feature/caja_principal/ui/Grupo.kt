/*
 * Bundles items under a key with an optional composable header, and visible defaults to true.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Composable

internal class Grupo<T>(
    val clave: String,
    val items: List<T>,
    val encabezado: (@Composable () -> Unit)? = null,
    val visible: Boolean = true
)
