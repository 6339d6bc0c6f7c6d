/*
 * Keeps two fixed composable labels, Aceptar and Cancelar, as singleton properties, and each
 * getter returns its stored block so that callers reuse one instance.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsAppDatePickerDialog {
    /**
     * The RowScope receiver means this block can only be invoked where a row scope is supplied.
     */
    private var `lambda-662643170`: @Composable (RowScope.() -> Unit) =
        @Composable {
            AppText("Aceptar")
        }

    private var `lambda-752703460`: @Composable (RowScope.() -> Unit) =
        @Composable {
            AppText("Cancelar")
        }

    fun `getLambda$662643170$TiendaAppSaaSDesktop_shared`(): @Composable (RowScope.() -> Unit) = `lambda-662643170`

    fun `getLambda$752703460$TiendaAppSaaSDesktop_shared`(): @Composable (RowScope.() -> Unit) = `lambda-752703460`
}
