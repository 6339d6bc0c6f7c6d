package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable content used by the orders screen.
object `ComposableSingletons$PedidosScreenKt` {
  // Content of the "Facturar" text button.
  internal val `lambda$-827201881`: @Composable RowScope.() -> Unit = {
    AppIcon(icon= AppIcons.chevronLeft, contentDescription= null)
    AppText(text= "Facturar")
  }
}
