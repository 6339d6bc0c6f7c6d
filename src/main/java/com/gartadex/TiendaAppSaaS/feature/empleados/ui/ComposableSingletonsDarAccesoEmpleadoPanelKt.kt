/*
 * Holds fixed composable lambdas that draw the access-granting panel, a temporary-password dialog
 * and two text labels from hard-coded sample state. Each panel lambda builds an EmpleadosUiState
 * in ACCESO mode and passes it to DarAccesoEmpleadoPanel with a DarAccesoCallbacks built with no
 * arguments, so every callback keeps its declared default. The two panel states each appear twice:
 * once inside an AppSurface painted with the theme background, and once without it.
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

@Suppress("ktlint:standard:function-naming")
internal val lambda66103873: @Composable () -> Unit =
  @Composable {
    // The surface paints the theme background behind the panel; lambda690688642 draws the same
    // state without it.
    AppSurface(color = AppTheme.colorScheme.background) {
      // The form already holds a username and role id 3L, and empleadoAccesoId is 2L, so the panel
      // opens with a filled-in form for that id.
      DarAccesoEmpleadoPanel(
        state    = EmpleadosUiState(
          empleados        = empleadosEjemplo(),
          mode             = EmpleadoPanelMode.ACCESO,
          empleadoAccesoId = 2L,
          rolesDisponibles = rolesEjemplo,
          darAccesoState   = AccesoFormState(
            username = "cperez",
            rolesSeleccionados = setOf(3L)
          )
        ),
        callbacks = DarAccesoCallbacks(),
        modifier  = Modifier.fillMaxSize()
      )
    }
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda896343421: @Composable () -> Unit =
  @Composable {
    AppSurface(color = AppTheme.colorScheme.background) {
      // No employee list or empleadoAccesoId is given, so both keep their defaults. validar() runs
      // on a form holding only a one-character username, and the panel gets whatever validated
      // state that call returns.
      DarAccesoEmpleadoPanel(
        state    = EmpleadosUiState(
          mode             = EmpleadoPanelMode.ACCESO,
          rolesDisponibles = rolesEjemplo,
          darAccesoState   = AccesoFormState(username = "c").validar()
        ),
        callbacks = DarAccesoCallbacks(),
        modifier  = Modifier.fillMaxSize()
      )
    }
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda690688642: @Composable () -> Unit =
  @Composable {
    DarAccesoEmpleadoPanel(
      state    = EmpleadosUiState(
        empleados        = empleadosEjemplo(),
        mode             = EmpleadoPanelMode.ACCESO,
        empleadoAccesoId = 2L,
        rolesDisponibles = rolesEjemplo,
        darAccesoState   = AccesoFormState(
          username = "cperez",
          rolesSeleccionados = setOf(3L)
        )
      ),
      callbacks = DarAccesoCallbacks(),
      modifier  = Modifier.fillMaxSize()
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda1968839196: @Composable () -> Unit =
  @Composable {
    DarAccesoEmpleadoPanel(
      state    = EmpleadosUiState(
        mode             = EmpleadoPanelMode.ACCESO,
        rolesDisponibles = rolesEjemplo,
        darAccesoState   = AccesoFormState(username = "c").validar()
      ),
      callbacks = DarAccesoCallbacks(),
      modifier  = Modifier.fillMaxSize()
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda2106889665: @Composable () -> Unit =
  @Composable {
    // onDismiss does nothing, so dismissing the dialog changes no state here.
    PasswordTemporalDialog(
      passwordTemporal = "Kx7#pQ2m",
      onDismiss        = {}
    )
  }

@Suppress("ktlint:standard:function-naming")
internal val lambda2124095478: @Composable RowScope.() -> Unit =
  @Composable {
    // The RowScope receiver means this label can only be passed where row-scoped content is
    // expected.
    AppText(text = "Cancelar")
  }

@Suppress("ktlint:standard:function-naming")
internal val _lambda_2125259078: @Composable RowScope.() -> Unit =
  @Composable {
    AppText(text = "Entendido")
  }
