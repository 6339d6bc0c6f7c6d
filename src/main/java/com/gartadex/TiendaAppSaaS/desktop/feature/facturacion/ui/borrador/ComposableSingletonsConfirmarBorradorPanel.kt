/*
 * Holds the fixed composable pieces that the confirm-draft panel draws. These are icon slots for
 * the back, card and bank controls, button rows for cancel, done and print, and two previews of
 * ConfirmarBorradorContent. Each value is built once when the object loads, and the same instance
 * is passed wherever it is used. The two surface wrappers read preview lambdas declared above
 * them, so the order of declaration matters.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.FaltanteDetalle
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal

internal object `ComposableSingletons$ConfirmarBorradorPanelKt` {
  /**
   * This is the only icon here with a content description; the three 16 dp icons below pass null
   * instead.
   */
  internal val `lambda$-1958672140`: @Composable () -> Unit = {
    AppIcon(AppIcons.arrowBack, "Volver a edición")
  }

  internal val `lambda$-1052444245`: @Composable () -> Unit = {
    AppIcon(AppIcons.creditCard, null, modifier = Modifier.size(16.dp))
  }

  internal val `lambda$-876115988`: @Composable () -> Unit = {
    AppIcon(AppIcons.accountBalance, null, modifier = Modifier.size(16.dp))
  }

  internal val `lambda$-1485494372`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  /**
   * Icon, 6 dp gap and label are emitted into the caller's RowScope, so the enclosing button row
   * decides how they align.
   */
  internal val `lambda$-1686022096`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.check, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    AppText("Listo")
  }

  internal val `lambda$1165264024`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.print, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    AppText("Imprimir")
  }

  // Vista previa: borrador con faltantes de stock
  internal val `lambda$-254610481`: @Composable () -> Unit = {
    val s = ConfirmarBorradorUiState(false, 1L, numeroCotizacion = "#1045",
        clienteNombre = "Ferretería El Martillo", totalBs = BigDecimal("285.50"),
        totalCents = 28550L, cambioCents = 30000L,
        faltantesStock = listOf(
          FaltanteDetalle(producto = "Anticorrosivo rojo", requerido = "8 galones (96 und)", disponible = "84 und"),
        ))
    val a = ConfirmarBorradorAcciones()
    ConfirmarBorradorContent(state = s, patioTema = true, acciones = a, modifier = Modifier.size(width =
        520.dp, height = 760.dp))
  }

  /**
   * The draft preview shows a total of 285.50 Bs, held again as 28550 cents, and one stock
   * shortage: 96 units are required but 84 are available, so it is 12 short. This wrapper must
   * stay below the lambda it wraps, because object properties initialise top to bottom and reading
   * one declared later yields null.
   */
  internal val `lambda$2050718896`: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = `lambda$-254610481`)
  }

  // Vista previa: venta ya confirmada
  internal val `lambda$843577077`: @Composable () -> Unit = {
    val s = ConfirmarBorradorUiState(false, resultado = ResultadoConfirmacion(numeroVenta = "V-000123",
        clienteNombre = "Consumidor Final", tipoPrecio = "Contado", totalBs = BigDecimal("285.50"),
        montoRecibidoBs = BigDecimal("300.00"), vueltoBs = BigDecimal("14.50")))
    val a =
        ConfirmarBorradorAcciones(onClickPrimero = remember { {} },
            onClickSegundo = remember { {} })
    ConfirmarBorradorContent(state = s, patioTema = true, acciones = a, modifier = Modifier.size(width =
        520.dp, height = 760.dp))
  }

  /**
   * The confirmed-sale figures agree: 300.00 received minus the 285.50 total leaves 14.50 change.
   * Its no-op callbacks are remembered, so recomposition keeps the same instances.
   */
  internal val `lambda$1524418420`: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = `lambda$843577077`)
  }
}
