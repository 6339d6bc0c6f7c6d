/*
 * Holds composable lambdas for the transfers screen. One is a RowScope label with an add icon,
 * small spacing and "Nueva transferencia", and one is an empty lambda that takes a Modifier. Three
 * TransferenciasContent renders use default actions and isAdmin = true. They cover a selected
 * transfer with its detail, no selection in mode NONE, and a loading state.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$TransferenciasScreenKt` {
  internal val `lambda$598314607`: @Composable RowScope.() -> Unit =
    @Composable {
      AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
      Spacer(modifier = Modifier.width(Dimens.spaceSmall))
      AppText(text = "Nueva transferencia")
    }

  /**
   * The Modifier argument is ignored and calling this lambda emits no UI.
   */
  internal val `lambda$-903014501`: @Composable (Modifier) -> Unit =
    @Composable {
    }

  internal val `lambda$-1371278755`: @Composable () -> Unit =
    @Composable {
      val state = transferenciasEstadoEjemplo()
      // One state object feeds both the list and the detail. The detail lambda forwards the
      // Modifier it receives, so TransferenciasContent decides the detail's size and position.
      TransferenciasContent(state = state, actions = TransferenciasActions(), isAdmin = true, detailContent = { modifier ->
        TransferenciaDetalleContent(state = state, callbacks = TransferenciaDetalleCallbacks(), isAdmin = true, modifier = modifier)
      })
    }

  internal val `lambda$-1043862351`: @Composable () -> Unit =
    @Composable {
      TransferenciasContent(state = transferenciasEstadoEjemplo().copy(selectedTransferenciaId = null, mode = TransferenciaPanelMode.NONE), actions = TransferenciasActions(), isAdmin = true)
    }

  internal val `lambda$-1141524582`: @Composable () -> Unit =
    @Composable {
      // Only isLoadingTransferencias is set, and every other field keeps its TransferenciasUiState
      // default.
      TransferenciasContent(state = TransferenciasUiState(isLoadingTransferencias = true), actions = TransferenciasActions(), isAdmin = true)
    }
}
