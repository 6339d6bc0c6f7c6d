/*
 * Holds three button labels, Cancelar, Vincular otra and Vincular, each a RowScope composable that
 * renders a single AppText, so it fits row-shaped content slots such as a button body.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lambdas sin capturas extraídas a singletons para no recrearlas.
internal object PantallaClienteComponentesSingletons {
    val cancelarBoton: @Composable RowScope.() -> Unit = { AppText("Cancelar") }
    val vincularOtraBoton: @Composable RowScope.() -> Unit = { AppText("Vincular otra") }
    val vincularBoton: @Composable RowScope.() -> Unit = { AppText("Vincular") }
}
