/*
 * Holds fixed composable lambdas that draw EmpleadosContent in loading states, an empty detail
 * slot, and the icon-and-label content of a new-employee row. One lambda passes a detailContent
 * slot that draws EmpleadoDetalleContent from the same state and permissions used for the list, so
 * the list and the detail show the same selection.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Suppress("ktlint:standard:function-naming")
internal val lambda220566804: @Composable () -> Unit =
  @Composable {
    // isLoading is true while the sample list is present. No detailContent is passed, so that
    // parameter keeps its default.
    EmpleadosContent(
      state     = EmpleadosUiState(
        empleados = empleadosEjemplo(),
        isLoading = true
      ),
      actions       = EmpleadosActions(),
      permisos      = PermisosEmpleados(true, true, true)
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda1816240616: @Composable () -> Unit =
  @Composable {
    // A single state value feeds both the list and the detail slot, so mode DETALLE, the detail
    // and the selected id agree on both sides.
    val state   = EmpleadosUiState(
      empleados                     = empleadosEjemplo(),
      isLoading                     = true,
      mode                          = EmpleadoPanelMode.DETALLE,
      empleadoDetalle               = empleadoDetalleEjemplo(),
      empleadoDetalleSeleccionadoId = 1L
    )
    val permisos = PermisosEmpleados(true, true, true)
    // The slot receives the modifier chosen by EmpleadosContent and forwards it unchanged, so the
    // screen layout sets the detail panel's size.
    EmpleadosContent(
      state         = state,
      actions       = EmpleadosActions(),
      permisos      = permisos,
      detailContent = { modifier ->
        EmpleadoDetalleContent(
          state     = state,
          callbacks = EmpleadoDetalleCallbacks(),
          permisos  = permisos,
          modifier  = modifier
        )
      }
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda837428334: @Composable () -> Unit =
  @Composable {
    // No employees are given while loading, and PermisosEmpleados has only its first flag true.
    EmpleadosContent(
      state     = EmpleadosUiState(
        isLoading = true
      ),
      actions       = EmpleadosActions(),
      permisos      = PermisosEmpleados(true, false, false)
    )
  }

/**
 * Its (Modifier) parameter matches the detailContent slot type, and the body ignores it.
 */
@Suppress("ktlint:standard:function-naming")
internal val _lambda_65391940: @Composable (Modifier) -> Unit =
  @Composable {
    // Panel de detalle vacío
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_2091964342: @Composable RowScope.() -> Unit =
  @Composable {
    // The icon has no contentDescription; the label that follows carries the text.
    AppIcon(
      resId              = AppIcons.add,
      contentDescription = null,
      modifier           = Modifier.size(Dimens.smallIconSize)
    )
    // The small spacer separates the icon from the label inside the row.
    Spacer(modifier = Modifier.width(Dimens.spaceSmall))
    AppText(text = "Nuevo empleado")
  }
