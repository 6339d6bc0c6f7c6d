/*
 * Holds the fixed composable content used by the label-printing dialog: button bodies, four field
 * labels and two preview screens. Each entry is a stored lambda, so one instance can be handed to
 * any slot that takes composable content. The preview bodies each build an
 * EtiquetaImprimirUiState, keep a no-op callback with remember, and pass both to
 * EtiquetaImprimirContent with SAMPLE_CONTENIDO, RenderizadorVacio and default
 * EtiquetaImprimirAcciones.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiquetaGuardada
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.SAMPLE_CONTENIDO
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorVacio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * A single object, so each lambda is created once and shared by every place that reads it.
 */
internal object `ComposableSingletons$EtiquetaImprimirDialogKt` {
  /**
   * The RowScope receiver lets this fill a button's row content; it shows only the cancel text.
   */
  internal var `lambda$-1552662213`: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  /**
   * The icon, a medium spacer and the text are laid out left to right in that order.
   */
  internal var `lambda$-350480901`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.Edit, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(Dimens.SpaceMedium))
    AppText("Editar dise\u00f1o")
  }

  /**
   * Receiver-less content, suited to slots such as field labels; the four lambdas from here differ
   * only in their text.
   */
  internal var `lambda$1608821648`: @Composable () -> Unit = {
    AppText("Nombre")
  }

  internal var `lambda$-657810439`: @Composable () -> Unit = {
    AppText("Precio")
  }

  internal var `lambda$22925653`: @Composable () -> Unit = {
    AppText("Unidad de medida")
  }

  internal var `lambda$1993208088`: @Composable () -> Unit = {
    AppText("Texto libre")
  }

  // Preview content with a single saved template
  internal var `lambda$2108742501`: @Composable () -> Unit = {
    val state = EtiquetaImprimirUiState(
        disenosGuardados = listOf(
            PlantillaEtiquetaGuardada("1", "Refrigerados", 50.0, 25.0, "50 x 25 mm", 0.02, emptyList())
        )
    )
    val lambdaContent = remember { {} }
    EtiquetaImprimirContent(state, SAMPLE_CONTENIDO, RenderizadorVacio, lambdaContent, EtiquetaImprimirAcciones())
  }

  // Preview content for thermal printing
  internal var `lambda$-99456114`: @Composable () -> Unit = {
    val state = EtiquetaImprimirUiState(
        destino = DestinoImpresion.TERMICA,
        cantidad = "3",
        etiquetadoraConectada = false
    )
    val lambdaContent = remember { {} }
    EtiquetaImprimirContent(state, SAMPLE_CONTENIDO, RenderizadorVacio, lambdaContent, EtiquetaImprimirAcciones())
  }
}
