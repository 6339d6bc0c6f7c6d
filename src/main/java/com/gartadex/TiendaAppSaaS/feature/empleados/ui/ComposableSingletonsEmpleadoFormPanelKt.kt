/*
 * Holds fixed composable lambdas that draw the employee creation form in CREAR mode from
 * hard-coded sample state, plus a cancel label. Two form states are used. In the first, validar()
 * has run on a form holding only a dpi value, and an errorMessage is also set. The second has a
 * few fields filled and fechaIngreso on the same day as fechaHoy. Each appears once inside an
 * AppSurface with the theme background and once bare, always with a no-argument
 * EmpleadoFormCallbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

@Suppress("ktlint:standard:function-naming")
internal val lambda1608085510: @Composable () -> Unit =
  @Composable {
    AppSurface(color = AppTheme.colorScheme.background) {
      // validar() runs before the state is built, so any field errors it yields appear together
      // with the separate errorMessage text.
      EmpleadoFormPanel(
        state     = EmpleadosUiState(
          mode        = EmpleadoPanelMode.CREAR,
          createState = EmpleadoFormState(
            dpi                  = "ana"
          ).validar(),
          errorMessage = "Ya existe un empleado con ese DPI"
        ),
        callbacks = EmpleadoFormCallbacks(),
        modifier  = Modifier.fillMaxSize()
      )
    }
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda1439369317: @Composable () -> Unit =
  @Composable {
    // Same state as lambda1608085510, without the AppSurface.
    EmpleadoFormPanel(
      state     = EmpleadosUiState(
        mode        = EmpleadoPanelMode.CREAR,
        createState = EmpleadoFormState(
          dpi                  = "ana"
        ).validar(),
        errorMessage = "Ya existe un empleado con ese DPI"
      ),
      callbacks = EmpleadoFormCallbacks(),
      modifier  = Modifier.fillMaxSize()
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda162394214: @Composable () -> Unit =
  @Composable {
    // fechaHoy is fixed rather than read from a clock, and fechaIngreso is the same day written as
    // a string, so the form draws the same on every run. validar() is not called here, so no field
    // errors are computed.
    EmpleadoFormPanel(
      state     = EmpleadosUiState(
        mode        = EmpleadoPanelMode.CREAR,
        fechaHoy    = LocalDate(2026, 10, 26),
        createState = EmpleadoFormState(
          primerNombre        = "Ana",
          primerApellido      = "Ram\u00edrez",
          puesto              = "Cajera",
          fechaIngreso        = "2026-10-26"
        )
      ),
      callbacks = EmpleadoFormCallbacks(),
      modifier  = Modifier.fillMaxSize()
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_545104688: @Composable RowScope.() -> Unit =
  @Composable {
    // The RowScope receiver means this label can only be passed where row-scoped content is
    // expected.
    AppText(text = "Cancelar")
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_1044132793: @Composable () -> Unit =
  @Composable {
    AppSurface(color = AppTheme.colorScheme.background) {
      // Same filled-in state as lambda162394214, drawn over the theme background.
      EmpleadoFormPanel(
        state     = EmpleadosUiState(
          mode        = EmpleadoPanelMode.CREAR,
          fechaHoy    = LocalDate(2026, 10, 26),
          createState = EmpleadoFormState(
            primerNombre        = "Ana",
            primerApellido      = "Ram\u00edrez",
            puesto              = "Cajera",
            fechaIngreso        = "2026-10-26"
          )
        ),
        callbacks = EmpleadoFormCallbacks(),
        modifier  = Modifier.fillMaxSize()
      )
    }
  }
