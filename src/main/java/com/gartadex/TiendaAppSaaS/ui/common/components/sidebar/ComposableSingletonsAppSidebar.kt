/*
 * Holds one shared composable lambda with a RowScope receiver that shows the sign-out label text.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppSidebar {
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(text = "Cerrar sesión")
    }
}
