/*
 * Holds fixed composable contents for the label design editor: margin decrease and increase icons,
 * a description icon, a cancel text, a reset-design row and a sample editor screen. Each one is a
 * val in an object, so every lambda is created once and the same instance is reused on every
 * recomposition. The sample keeps a PlantillaLayout in remembered state and passes a callback that
 * replaces it, so edits redraw the editor.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.SAMPLE_CONTENIDO
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorVacio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Composables estables (slots sin parámetros) del diseñador de etiquetas.
public object `ComposableSingletons$EtiquetaDisenoContentKt` {
  /**
   * The text is the icon's content description, which accessibility services read aloud.
   */
  internal val `lambda$-745709398`: @Composable () -> Unit = {
    AppIcon(AppIcons.Remove, "Reducir margen")
  }

  internal val `lambda$-838479789`: @Composable () -> Unit = {
    AppIcon(AppIcons.Add, "Aumentar margen")
  }

  /**
   * A null content description marks the icon as decorative.
   */
  internal val `lambda$-916231390`: @Composable () -> Unit = {
    AppIcon(AppIcons.Description, null, Modifier.size(Dimens.SmallIconSize))
  }

  /**
   * The RowScope receiver lets this lambda fill slots that expect row content.
   */
  internal val `lambda$684550814`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  /**
   * The icon, a 6 dp gap and the text are placed left to right in the row.
   */
  internal val `lambda$-874533231`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.Refresh, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(6.dp))
    AppText("Restablecer dise\u00f1o original")
  }

  // Vista de ejemplo del editor con una plantilla 2x1 y contenido de muestra.
  internal val `lambda$1877364086`: @Composable () -> Unit = {
    var layout by remember {
      // remember keeps the layout across recompositions; without it, the default layout would be
      // rebuilt and any edits would be lost.
      mutableStateOf(
        PlantillaLayout.porDefecto(
          CamposEtiqueta(false, false, true),
          TamanoEtiqueta.DOS_POR_UNO
        )
      )
    }
    AppSurface(Modifier.size(1000.dp, 640.dp)) {
      Column {
        // The same layout fills two arguments, and only `{ layout = it }` writes state, while the
        // other callbacks ignore their input.
        EtiquetaDisenoContent(
          RenderizadorVacio,
          layout,
          layout,
          SAMPLE_CONTENIDO,
          "Promo",
          {},
          { layout = it },
          {},
          {},
          false,
          null,
          "Etiqueta refrigerados"
        )
      }
    }
  }
}
