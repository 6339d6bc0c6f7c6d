/*
 * Supplies shared composable content for the avisos notice board: a plus-icon button label, a
 * cancel label, and filled and empty samples of TablonAvisos. Both samples pass accionesNoOp as
 * their actions and pad the board by Dimens.spaceExtraLarge.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Singleton holder for composable lambdas.
 */
internal object ComposableSingletonsTablonAvisos {

  /**
   * Draws a plus icon at Dimens.smallIconSize, then a 6 dp gap, then the short label.
   */
  val `lambda_1663021798`: @Composable RowScope.() -> Unit = {
    AppIcon(
      imageVector = AppIcons.add,
      contentDescription = null,
      modifier = Modifier.size(Dimens.smallIconSize),
    )
    Spacer(modifier = Modifier.size(6.dp))
    AppText(
      "Nueva"
    )
  }

  val `lambda_153119446`: @Composable RowScope.() -> Unit = {
    AppText(
      "Cancelar"
    )
  }

  /**
   * Filled sample with aviso 9 selected, 3 pending and editing enabled. Padding comes before
   * height, so the board itself gets 640 dp and the total height adds spaceExtraLarge above and
   * below.
   */
  val `lambda_114325839`: @Composable () -> Unit = {
    val avisosEjemplo: List<Aviso> = avisosEjemplo()
    val state: AvisosUiState = AvisosUiState(
      avisos = avisosEjemplo,
      avisoSeleccionadoId = 9L,
      pendientes = 3,
      puedeEditar = true,
    )
    val acciones: AvisosAcciones = accionesNoOp
    val modifier: Modifier = Modifier.padding(Dimens.spaceExtraLarge).height(height = 640.dp)
    TablonAvisos(
      state = state,
      acciones = acciones,
      modifier = modifier,
    )
  }

  /**
   * Empty default state with no height set, so the size is left to TablonAvisos and its parent.
   */
  val `lambda_454026461`: @Composable () -> Unit = {
    val state: AvisosUiState = AvisosUiState()
    val acciones: AvisosAcciones = accionesNoOp
    val modifier: Modifier = Modifier.padding(Dimens.spaceExtraLarge)
    TablonAvisos(
      state = state,
      acciones = acciones,
      modifier = modifier,
    )
  }
}
