/*
 * Stores one empty composable block in a singleton, and its getter returns it, giving callers a
 * content slot that draws nothing.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsAppImagenRemota {
    private var `lambda-1640852832`: @Composable (() -> Unit) =
        @Composable {
        }

    fun `getLambda$_1640852832$TiendaAppSaaSDesktop_shared`(): @Composable (() -> Unit) = `lambda-1640852832`
}
