/*
 * Holds fixed composable lambdas for the local sales view: three button row contents and three
 * previews of VentasLocalesContent. Each preview gets a default VentasLocalesAcciones(). Each
 * preview is shown through a wrapper that puts it inside an AppSurface padded by 16 dp, reaching
 * the preview by name through this object.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable content and previews of the local sales view.
object `ComposableSingletons$VentasLocalesContentKt` {
  /**
   * Edit button content: a 15 dp icon, a 6 dp gap, then the label, laid out side by side by the
   * RowScope receiver.
   */
  internal val `lambda$-1370987862`: @Composable RowScope.() -> Unit = {
    AppIcon(icon= AppIcons.edit, contentDescription= null, modifier= Modifier.size(15.dp))
    Spacer(modifier= Modifier.width(6.dp))
    AppText(text= "Editar")
  }

  /**
   * Same layout as the edit row, with the delete outline icon and the Quitar label.
   */
  internal val `lambda$915247247`: @Composable RowScope.() -> Unit = {
    AppIcon(icon= AppIcons.deleteOutline, contentDescription= null, modifier= Modifier.size(15.dp))
    Spacer(modifier= Modifier.width(6.dp))
    AppText(text= "Quitar")
  }

  /**
   * Label-only row content, with no icon or spacer.
   */
  internal val `lambda$-1058225436`: @Composable RowScope.() -> Unit = {
    AppText(text= "Cancelar")
  }

  /**
   * Preview of the sample state as localesEjemplo() returns it.
   */
  internal val `lambda$1019289765`: @Composable () -> Unit = {
    VentasLocalesContent(
      state= localesEjemplo(),
      acciones= VentasLocalesAcciones()
    )
  }

  /**
   * Padded AppSurface wrapper; the two below repeat this pattern for their own previews.
   */
  internal val `lambda$-1577819420`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$VentasLocalesContentKt`.`lambda$1019289765`)
  }

  /**
   * Selects the first sample sale; ventas must hold at least one entry or [0] throws
   * IndexOutOfBoundsException.
   */
  internal val `lambda$-2118587118`: @Composable () -> Unit = {
    VentasLocalesContent(
      state= localesEjemplo().copy(ventaSeleccionada= localesEjemplo().ventas[0]),
      acciones= VentasLocalesAcciones()
    )
  }

  internal val `lambda$1419461649`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$VentasLocalesContentKt`.`lambda$-2118587118`)
  }

  /**
   * Starts from VentasLocalesUiState defaults with linked set to false, not from the sample data.
   */
  internal val `lambda$-989056239`: @Composable () -> Unit = {
    VentasLocalesContent(
      state= VentasLocalesUiState(linked= false),
      acciones= VentasLocalesAcciones()
    )
  }

  internal val `lambda$-1290567630`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$VentasLocalesContentKt`.`lambda$-989056239`)
  }
}
