package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.editor

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.TipoElementoEtiqueta

// Composables estables (slots y vista de ejemplo del panel de propiedades).
public object `ComposableSingletons$PanelElementoSeleccionadoKt` {
  /**
   * This slot takes no parameters and reads no state, so the object holds one instance that every
   * composition reuses instead of building a new lambda.
   */
  internal val `lambda$-778037078`: @Composable () -> Unit = {
    ChipConIcono(AppIcons.FormatBold, "Negrita")
  }

  // Panel con un elemento de nombre de ejemplo; las actualizaciones se ignoran.
  internal val `lambda$1081142212`: @Composable () -> Unit = {
    PanelElementoSeleccionado(
      ElementoEtiqueta(
        tipo = TipoElementoEtiqueta.NOMBRE,
        xNorm = 0.1f,
        yNorm = 0.1f,
        anchoNorm = 0.8f,
        altoNorm = 0.2f,
        visible = true
      ),
      {},
      Modifier.width(420.dp).padding(16.dp)
    )
  }
}
