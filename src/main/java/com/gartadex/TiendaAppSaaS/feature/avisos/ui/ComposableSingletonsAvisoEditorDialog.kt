/*
 * Keeps two shared row-scoped lambdas, each drawing one fixed Spanish label with AppText, so a
 * button slot can reuse the same instance.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Singleton holder for composable lambdas.
 */
internal object ComposableSingletonsAvisoEditorDialog {

  val `lambda_1927581753`: @Composable RowScope.() -> Unit = {
    AppText(
      "Cambiar fecha"
    )
  }

  val `lambda_1242532902`: @Composable RowScope.() -> Unit = {
    AppText(
      "Cancelar"
    )
  }
}
