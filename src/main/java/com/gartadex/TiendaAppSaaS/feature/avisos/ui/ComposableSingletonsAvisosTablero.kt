/*
 * Provides ready-made composable content for the avisos board: a plus-icon label for buttons, plus
 * filled and empty sample screens. Each sample builds an AvisosUiState, pairs it with
 * accionesNoOpTablero and renders AvisosTableroContent at a fixed size. A second lambda then
 * places that sample on an AppSurface with the theme background.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Singleton holder for composable lambdas.
 */
internal object ComposableSingletonsAvisosTablero {

  /**
   * Draws the icon at Dimens.smallIconSize, then a 6 dp gap, then the label, laid out in the
   * caller's row.
   */
  val `lambda_1191614665`: @Composable RowScope.() -> Unit = {
    AppIcon(
      imageVector = AppIcons.add,
      contentDescription = null,
      modifier = Modifier.size(Dimens.smallIconSize),
    )
    Spacer(modifier = Modifier.size(6.dp))
    AppText(
      "Nueva nota"
    )
  }

  /**
   * Draws the same icon, gap and label as the lambda above, so a label change must be made in
   * both.
   */
  val `lambda_1954215321`: @Composable RowScope.() -> Unit = {
    AppIcon(
      imageVector = AppIcons.add,
      contentDescription = null,
      modifier = Modifier.size(Dimens.smallIconSize),
    )
    Spacer(modifier = Modifier.size(6.dp))
    AppText(
      "Nueva nota"
    )
  }

  /**
   * Filled sample with the avisosEjemplo list, aviso 9 selected, 3 pending and editing enabled,
   * shown at 900 by 560 dp.
   */
  val `lambda_1890336536`: @Composable () -> Unit = {
    val avisosEjemplo: List<Aviso> = avisosEjemplo()
    val state: AvisosUiState = AvisosUiState(
      avisos = avisosEjemplo,
      avisoSeleccionadoId = 9L,
      pendientes = 3,
      puedeEditar = true,
    )
    val acciones: AvisosAcciones = accionesNoOpTablero
    AvisosTableroContent(
      state = state,
      acciones = acciones,
      modifier = Modifier.size(width = 900.dp, height = 560.dp),
    )
  }

  /**
   * Must stay declared after the lambda it wraps, because object properties initialize in
   * declaration order and an earlier reference would read null.
   */
  val `lambda_2033223591`: @Composable () -> Unit = {
    AppSurface(
      color = AppTheme.colorScheme.background,
      content = `lambda_1890336536`,
    )
  }

  /**
   * Empty sample built from the default AvisosUiState, at 900 by 400 dp.
   */
  val `lambda_324761664`: @Composable () -> Unit = {
    val state: AvisosUiState = AvisosUiState()
    val acciones: AvisosAcciones = accionesNoOpTablero
    AvisosTableroContent(
      state = state,
      acciones = acciones,
      modifier = Modifier.size(width = 900.dp, height = 400.dp),
    )
  }

  /**
   * Wraps the empty sample the same way; it must also stay below its content lambda.
   */
  val `lambda_410521825`: @Composable () -> Unit = {
    AppSurface(
      color = AppTheme.colorScheme.background,
      content = `lambda_324761664`,
    )
  }
}
