/*
 * Bundles the unread count, the open flag, a toggle callback and the composable panel content.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import androidx.compose.runtime.Composable

class SidebarNotificaciones(
    val noLeidas: Long,
    val abierta: Boolean,
    val onAlternar: () -> Unit,
    val panel: @Composable () -> Unit
)
