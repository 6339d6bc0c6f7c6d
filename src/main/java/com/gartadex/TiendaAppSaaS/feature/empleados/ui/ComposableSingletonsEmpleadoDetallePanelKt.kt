/*
 * Holds fixed composable lambdas that draw the employee detail view and the status-change dialog
 * from hard-coded sample data. Two detail states are used. One comes from
 * empleadoDetalleEjemplo(), and the other is an EmpleadoDetalleResponse built inline with estado
 * DADO_DE_BAJA. Each is passed to EmpleadoDetalleContent with empleadoDetalleSeleccionadoId set
 * and all three PermisosEmpleados flags true. Each state appears once inside an AppSurface with
 * the theme background and once bare, and the callbacks are built with no arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Suppress("ktlint:standard:function-naming")
internal val _lambda_50936202: @Composable () -> Unit =
  @Composable {
    // The AppSurface paints the theme background; _lambda_1303304649 draws the same state without
    // it.
    AppSurface(color = AppTheme.colorScheme.background) {
      // Both the detail and the selected id are set, so the view receives a selection as well as
      // the data to show.
      EmpleadoDetalleContent(
        state     = EmpleadosUiState(
          empleadoDetalle = empleadoDetalleEjemplo(),
          empleadoDetalleSeleccionadoId = 1L
        ),
        callbacks = EmpleadoDetalleCallbacks(),
        permisos  = PermisosEmpleados(true, true, true),
        modifier  = Modifier.fillMaxSize()
      )
    }
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda1017938793: @Composable () -> Unit =
  @Composable {
    AppSurface(color = AppTheme.colorScheme.background) {
      // The inline response sets only these fields, so every other property keeps its default. Its
      // id, 2L, matches the empleadoDetalleSeleccionadoId given after it, and its dates are
      // ISO-format strings.
      EmpleadoDetalleContent(
        state     = EmpleadosUiState(
          empleadoDetalle = EmpleadoDetalleResponse(
            id                = 2L,
            codigoEmpleado    = "EMP-0002",
            primerNombre      = "Carlos",
            primerApellido    = "P\u00e9rez",
            tipoJornada       = "JORNAL",
            tipoEmpleado      = "PARCIAL",
            fechaIngreso      = "2023-06-01",
            fechaVencimientoDpi = "2026-10-01",
            estado            = "DADO_DE_BAJA"
          ),
          empleadoDetalleSeleccionadoId = 2L
        ),
        callbacks = EmpleadoDetalleCallbacks(),
        permisos  = PermisosEmpleados(true, true, true),
        modifier  = Modifier.fillMaxSize()
      )
    }
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_983026796: @Composable RowScope.() -> Unit =
  @Composable {
    // The RowScope receiver means this label can only be passed where row-scoped content is
    // expected.
    AppText(text = "Cancelar")
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_1303304649: @Composable () -> Unit =
  @Composable {
    // Same state and permissions as _lambda_50936202, without the surrounding AppSurface.
    EmpleadoDetalleContent(
      state     = EmpleadosUiState(
        empleadoDetalle = empleadoDetalleEjemplo(),
        empleadoDetalleSeleccionadoId = 1L
      ),
      callbacks = EmpleadoDetalleCallbacks(),
      permisos  = PermisosEmpleados(true, true, true),
      modifier  = Modifier.fillMaxSize()
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_1094769848: @Composable () -> Unit =
  @Composable {
    // Same inline DADO_DE_BAJA employee as lambda1017938793, drawn without an AppSurface.
    EmpleadoDetalleContent(
      state     = EmpleadosUiState(
        empleadoDetalle = EmpleadoDetalleResponse(
          id                = 2L,
          codigoEmpleado    = "EMP-0002",
          primerNombre      = "Carlos",
          primerApellido    = "P\u00e9rez",
          tipoJornada       = "JORNAL",
          tipoEmpleado      = "PARCIAL",
          fechaIngreso      = "2023-06-01",
          fechaVencimientoDpi = "2026-10-01",
          estado            = "DADO_DE_BAJA"
        ),
        empleadoDetalleSeleccionadoId = 2L
      ),
      callbacks = EmpleadoDetalleCallbacks(),
      permisos  = PermisosEmpleados(true, true, true),
      modifier  = Modifier.fillMaxSize()
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_1694786517: @Composable () -> Unit =
  @Composable {
    // The dialog opens with SUSPENDIDO as the target status and a motive error already filled in.
    // All three handlers are empty, so typing, confirming or dismissing changes nothing and the
    // given error stays in place.
    CambioEstadoEmpleadoDialog(
      dialogState      = CambioEstadoDialogState(
        estadoDestino   = EstadoEmpleado.SUSPENDIDO,
        motivoError     = "El motivo es obligatorio"
      ),
      onMotivoChange        = {},
      onConfirmar           = {},
      onDismiss             = {}
    )
  }
