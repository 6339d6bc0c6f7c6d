/*
 * Holds reusable composable lambdas for the notifications dialog. Most are button contents with
 * fixed Spanish labels; one is a preview that renders NotificacionesDialogContent with three
 * sample notifications, two of them unread, and no-op actions. Each lambda is stored as a val on
 * the object, so it is created once and can be reused without being rebuilt.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Suppress("ktlint")
internal object ComposableSingletonsNotificacionesDialog {
  /**
   * The RowScope receiver lays out the 16 dp icon, a 6 dp spacer and the label side by side inside
   * a button. The icon has a null content description because the text beside it already says what
   * the button does.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
      AppIcon(icon = AppIcons.DoneAll, contentDescription = null, modifier = Modifier.size(16.dp))
      Spacer(modifier = Modifier.width(6.dp))
      AppText(text = "Marcar todas")
  }

  /**
   * This button content is text only, and its label is fixed here, so changing the wording means
   * editing this lambda.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
      AppText(text = "Cargar más")
  }

  internal val lambda_5: @Composable RowScope.() -> Unit = {
      AppText(text = "Cancelar")
  }

  internal val lambda_9: @Composable RowScope.() -> Unit = {
      AppText(text = "Borrar")
  }

  /**
   * This only gives the retry label; the action it triggers is set by whichever button uses it.
   */
  internal val lambda_12: @Composable RowScope.() -> Unit = {
      AppText(text = "Reintentar")
  }

  // Contenido de vista previa con datos de ejemplo
  internal val lambda_13: @Composable () -> Unit = {
        val state = NotificacionInboxUiState(notificaciones = listOf(
            NotificacionResponse(id = 1,categoriaCodigo = "VENTAS",titulo = "Venta anulada",cuerpo = "La venta #1520 fue anulada por Marta Ruiz.",tipo = "ALERTA",fechaCreacion = "2026-11-02T10:15:00",),
            NotificacionResponse(id = 2,categoriaCodigo = "CAJA",titulo = "Turno cerrado con diferencia",cuerpo = "Caja 1 cerró con Q 12.50 de faltante.",tipo = "ADVERTENCIA",fechaCreacion = "2026-11-02T09:40:00",),
            NotificacionResponse(id = 3,categoriaCodigo = "SISTEMA",titulo = "Nueva versión disponible",cuerpo = null,tipo = "COMUNICADO",leida = true,fechaCreacion = "2026-11-01T18:00:00",),
        ),noLeidas = 2L,)
        val acciones = NotificacionesAcciones()
        NotificacionesDialogContent(state = state,acciones = acciones,onDismiss = remember {
            {}
        },)
  }
}
