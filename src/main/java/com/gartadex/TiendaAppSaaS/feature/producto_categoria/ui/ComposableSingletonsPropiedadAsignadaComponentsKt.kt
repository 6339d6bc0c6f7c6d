/*
 * Holds shared composable content for the property assignment screen: the body of a "NUEVA" button
 * and a sample preview. The preview starts at lambda$_915748288, which wraps lambda$_469820479 in
 * an AppSurface on the theme background. That column shows the top bar in LISTA mode with zero
 * selected and not saving, then two assigned property rows and one available property row. Every
 * callback is an empty lambda, so the preview reacts to nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$PropiedadAsignadaComponentsKt` {
  /**
   * Running in a RowScope puts the icon, the 6 dp gap and the text on one line; the 18 dp icon
   * size is fixed here and not taken from Dimens.
   */
  internal val `lambda$_1554663799`: @Composable() RowScope.() -> Unit = {
    AppIcon(
      AppIcons.Add,
      null,
      Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    AppText("NUEVA")
  }

  internal val `lambda$_469820479`: @Composable() () -> Unit = {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
      modifier = Modifier
    ) {
      AsignarPropiedadesTopBar(
        title = "Propiedades de BEBIDAS",
        modo = ModoPropiedades.LISTA,
        propiedadesSeleccionadas = 0,
        isSaving = false,
        onBack = {},
        onCancel = {},
        onGuardar = {}
      )
      // A numeric property with the unit "ml", shown not hovered.
      PropiedadAsignadaRow(
        propiedad = PropiedadAsignadaResponse(
          id = 1,
          nombre = "Volumen",
          tipoDato = "NUMERO",
          unidadMedida = "ml",
          scope = "DEPARTAMENTO"
        ),
        isHovered = false,
        onHoverChange = {},
        showDivider = true
      )
      // A LISTA property with a null unit, shown hovered, so the preview includes a row without a
      // unit.
      PropiedadAsignadaRow(
        propiedad = PropiedadAsignadaResponse(
          id = 2,
          nombre = "Sabor",
          tipoDato = "LISTA",
          unidadMedida = null,
          scope = "DEPARTAMENTO"
        ),
        isHovered = true,
        onHoverChange = {},
        showDivider = true
      )
      // This row takes a PropiedadProductoResponse from the producto_propiedades feature, not the
      // PropiedadAsignadaResponse used by the rows above.
      PropiedadDisponibleRow(
        propiedad = PropiedadProductoResponse(
          id = 3,
          nombre = "Color",
          tipoDato = "TEXTO"
        ),
        showDivider = true,
        onAsignarClick = {}
      )
    }
  }

  /**
   * The wrapped field is read when this lambda runs, so it is already set.
   */
  internal val `lambda$_915748288`: @Composable() () -> Unit = {
    AppSurface(
      containerColor = AppTheme.colorScheme.background,
      content = `ComposableSingletons$PropiedadAsignadaComponentsKt`.`lambda$_469820479`
    )
  }
}
