/*
 * Holds fixed composable lambdas for the company selector dialog: row content showing the text
 * "Cancelar", a centered business icon, and a preview that renders EmpresaSelectorDialog with
 * three sample companies and callbacks that do nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Each value is created once, when the object is first initialized, so every reader gets the same
 * lambda instance.
 */
internal object `ComposableSingletons$EmpresaSelectorDialogKt` {
  /**
   * Needs a RowScope receiver, so it can only be invoked inside a Row-based content slot.
   */
  internal val `lambda$1830787674`: @Composable RowScope.() -> Unit = {
      AppText("Cancelar")
  }

  /**
   * The Box centers the icon within whatever space the caller gives it.
   */
  internal val `lambda$1219304824`: @Composable () -> Unit = {
      Box(contentAlignment = Alignment.Center) {
          AppIcon(AppIcons.Business, null)
      }
  }

  // Preview content with sample companies
  internal val `lambda$-1842017198`: @Composable () -> Unit = {
      val empresas: List<EmpresaSeleccionResponse> = listOf(
          EmpresaSeleccionResponse(1L, "Distribuidora El Sol", "EMP-001", true, "activa", setOf("ADMIN")),
          EmpresaSeleccionResponse(2L, "Ferreter\u00eda Central", "EMP-002", false, "activa", setOf("CAJERO")),
          EmpresaSeleccionResponse(3L, "Panader\u00eda Don Jos\u00e9", "EMP-003", true, "suspendida", setOf("ADMIN"))
      )
      EmpresaSelectorDialog(empresas = empresas, email = "usuario@ejemplo.example", onSeleccionar =
              { _: Long -> }, onDismiss = {  })
  }
}
