/*
 * Holds one shared composable lambda that draws nothing when invoked.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppNavigationSidebar {
    val `lambda-1`: @Composable () -> Unit = {
    }
}
