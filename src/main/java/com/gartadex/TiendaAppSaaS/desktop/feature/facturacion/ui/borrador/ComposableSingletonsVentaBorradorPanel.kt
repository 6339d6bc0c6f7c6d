/*
 * Holds the fixed composable pieces used by the draft sale panel. These are 16 dp icons for the
 * customer, delivery, search and description slots, several labelled button rows, and one preview
 * of VentaBorradorContent inside a themed surface. Each value is created once when the object
 * loads. The surface wrapper at the end reads the preview lambda declared before it, so that order
 * must stay as it is.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal

internal object `ComposableSingletons$VentaBorradorPanelKt` {
  internal val `lambda$2110503323`: @Composable () -> Unit = {
    AppIcon(AppIcons.person, null, modifier = Modifier.size(16.dp))
  }

  internal val `lambda$646725779`: @Composable () -> Unit = {
    AppIcon(AppIcons.localShipping, null, modifier = Modifier.size(16.dp))
  }

  internal val `lambda$-1964188471`: @Composable () -> Unit = {
    AppIcon(AppIcons.search, null, modifier = Modifier.size(16.dp))
  }

  internal val `lambda$-1228525667`: @Composable () -> Unit = {
    AppIcon(AppIcons.localShipping, null, modifier = Modifier.size(16.dp))
  }

  internal val `lambda$-1908696442`: @Composable () -> Unit = {
    AppIcon(AppIcons.description, null, modifier = Modifier.size(16.dp))
  }

  /**
   * Unlike the plain Cancelar rows below, this one adds a close icon and a 4 dp gap before the
   * label.
   */
  internal val `lambda$2130264608`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.close, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    AppText("Cancelar")
  }

  internal val `lambda$1180055644`: @Composable RowScope.() -> Unit = {
    AppText("Listo")
  }

  internal val `lambda$2132273094`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  internal val `lambda$-400273236`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  internal val `lambda$-791437412`: @Composable RowScope.() -> Unit = {
    AppText("Guardar")
  }

  // Vista previa: borrador con dos líneas de ejemplo
  internal val `lambda$2078675589`: @Composable () -> Unit = {
    val s = run {
      // Subtotal 133.93 plus IVA 16.07 gives the 150.00 total, which also equals the sum of the
      // two line subtotals, 120.00 plus 30.00.
      val subtotalCents = BigDecimal("133.93")
      val ivaCents = BigDecimal("16.07")
      val totalBs = BigDecimal("150.00")
      // The 200.00 received is 50.00 over the total.
      val montoRecibidoBs = BigDecimal("200.00")
      // On the first line, precioBs 60.00 times cantidadLapso 2 gives its 120.00 subtotal. The
      // second line has cantidadLapso null, and 6 times 5.00 gives its 30.00 subtotal.
      val borrador = listOf(LineaBorradorUiModel(id = 1L, productoId = 10L, nombreProducto = "Coca-Cola 600 ml", color =
          "Fardo", unidadMedida = "und", cantidad = BigDecimal("24"), cantidadLapso = BigDecimal("2"),
          precioBs = BigDecimal("60.00"), preciAutorizadoProducto = BigDecimal.ZERO, subtotalCents = BigDecimal("120.00"),
          notas = null, orden = 1), LineaBorradorUiModel(id = 2L, productoId = 11L, nombreProducto = "Pan dulce", color = null,
          unidadMedida = "und", cantidad = BigDecimal("6"), cantidadLapso = null, precioBs = BigDecimal("5.00"),
          preciAutorizadoProducto = BigDecimal.ZERO, subtotalCents = BigDecimal("30.00"),
          notas = "Sin azúcar", orden = 2))
      // Only some state fields are passed by name; every other field takes its constructor
      // default.
      VentaBorradorUiState(autorizando = false, sucursalData = 1L,
          numeroCotizacion = "#1045", clienteNombre = "Rosa Méndez",
          subtotalCents = subtotalCents, ivaCents = ivaCents, totalBs = totalBs,
          montoRecibidoBs = montoRecibidoBs, borrador = borrador)
    }
    val a = VentaBorradorAcciones()
    VentaBorradorContent(state = s, simulador = false, desktopComando = true,
        patioTema = true, acciones = a, modifier = Modifier.size(width = 520.dp, height = 900.dp))
  }

  /**
   * Paints the theme background behind the draft preview, whose own modifier fixes it at 520 by
   * 900 dp.
   */
  internal val `lambda$-1607332762`: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = `lambda$2078675589`)
  }
}
