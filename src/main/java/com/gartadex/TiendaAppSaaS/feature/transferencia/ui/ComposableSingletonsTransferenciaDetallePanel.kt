/*
 * Stores composable lambdas that render transfer detail UI from hand-built sample state. Two are
 * RowScope lambdas that draw only a "Cancelar" label for button rows. Two call
 * TransferenciaDetalleContent at full size, and one shows EditarMetadatosDialog whose update,
 * dismiss and confirm callbacks do nothing. Both detail calls pass isAdmin = true and default
 * TransferenciaDetalleCallbacks, so they show the admin view with no reactions wired.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$TransferenciaDetallePanelKt` {
  internal val `lambda$1359503400`: @Composable RowScope.() -> Unit =
    @Composable {
      AppText(text = "Cancelar")
    }

  internal val `lambda$721477462`: @Composable RowScope.() -> Unit =
    @Composable {
      AppText(text = "Cancelar")
    }

  internal val `lambda$-760188183`: @Composable () -> Unit =
    @Composable {
      // Active case: id 1 is selected in DETALLE mode, with the sample detail and the sample list
      // placed as the content of a PageResponse.
      TransferenciaDetalleContent(state = TransferenciasUiState(selectedTransferenciaId = 1L, mode = TransferenciaPanelMode.DETALLE, detalle = transferenciaDetalleEjemplo(), transferenciasPage = PageResponse(content = transferenciasEjemplo())), callbacks = TransferenciaDetalleCallbacks(), isAdmin = true, modifier = Modifier.fillMaxSize())
    }

  internal val `lambda$1484867313`: @Composable () -> Unit =
    @Composable {
      // Cancelled case: the sample detail is copied with estadoTraslado ANULADA and a cancellation
      // reason. The anular state carries the same reason plus an error text, so a cancelled
      // transfer and an anular error are held in one state.
      TransferenciaDetalleContent(state = TransferenciasUiState(selectedTransferenciaId = 1L, mode = TransferenciaPanelMode.DETALLE, detalle = transferenciaDetalleEjemplo().copy(estadoTraslado = "ANULADA", motivoAnulacion = "Se envió a la bodega equivocada", creadoEn = "2026-11-05T12:00:00"), anular = AnularTransferenciaState(motivo = "Se envió a la bodega equivocada", error = "Solo se puede anular un traslado activo.")), callbacks = TransferenciaDetalleCallbacks(), isAdmin = true, modifier = Modifier.fillMaxSize())
    }

  internal val `lambda$1427370940`: @Composable () -> Unit =
    @Composable {
      EditarMetadatosDialog(state = EditarMetadatosState(motivoTraslado = "Reabastecimiento de sala", numeroDocumento = "OC-4471", observaciones = "Llevar antes de las 10"), onUpdate = {}, onDismiss = {}, onConfirm = {})
    }
}
