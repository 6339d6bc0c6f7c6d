/*
 * Top-level composable lambdas for the purchase bonus screens: an empty column body, two
 * icon-and-label button bodies, a pill for the cross bonus line type, and two read-only previews
 * built from fixed sample lines. Kotlin initializes top-level values in file order, so
 * grupalBuilderPreviewContent must stay declared before grupalBuilderPreview, which passes it to
 * AppSurface.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Empty ColumnScope body for a Column slot that should render nothing.
 */
internal val emptyColumnContent: @Composable ColumnScope.() -> Unit = {
}

/**
 * A 16 dp icon, a 6 dp gap, then the label; the icon has no content description, so accessibility
 * reads only the text.
 */
internal val aBaseButtonContent: @Composable RowScope.() -> Unit = {
  AppIcon(
    imageVector = AppIcons.shoppingBasket,
    contentDescription = null,
    modifier = Modifier.size(16.dp),
  )
  Spacer(modifier = Modifier.width(6.dp))
  AppText(text = "A base")
}

/**
 * Passes the raw line-type string and leaves its display to TipoLineaPill.
 */
internal val bonificacionCruzadaPill: @Composable () -> Unit = {
  TipoLineaPill(raw = "BONIFICACION_CRUZADA")
}

/**
 * The sample subtotals are given directly and agree with quantity times cost: 10 × 90 = 900 for
 * the base line and 2 × 25 = 50 for the line flagged esBonificado.
 */
internal val grupalBuilderPreviewContent: @Composable () -> Unit = {
  Column(modifier = Modifier.padding(all = Dimens.spaceExtraLarge)) {
    // isEditable false and a default CompraItemsCallbacks keep the section read-only.
    GrupalBuilderSection(
      state = LineaCompraFormState(
        tipo = "BONIFICACION_GRUPAL",
        lineas = listOf(
          GrupalLineaDraft(
            localId = 1L,
            productoId = 1L,
            nombre = "Gaseosa naranja 3 L",
            presentacionId = 1L,
            presentacion = "Fardo",
            cantidadPorPresentacion = Decimal("6"),
            cantidadStr = "10",
            costoStr = "90",
            subtotal = Decimal("900"),
            esBonificado = false,
            unidadMedida = "UND",
          ),
        ),
        lineasBonificacion = listOf(
          GrupalLineaDraft(
            localId = 2L,
            productoId = 2L,
            nombre = "Vasos desechables",
            presentacionId = 2L,
            presentacion = "Paquete",
            cantidadPorPresentacion = Decimal("50"),
            cantidadStr = "2",
            costoStr = "25",
            subtotal = Decimal("50"),
            esBonificado = true,
            unidadMedida = "UND",
          ),
        ),
      ),
      isEditable = false,
      callbacks = CompraItemsCallbacks(),
    )
  }
}

/**
 * Relies on grupalBuilderPreviewContent already being initialized, which holds only while it is
 * declared above this value.
 */
internal val grupalBuilderPreview: @Composable () -> Unit = {
  AppSurface(
    color = AppTheme.colorScheme.background,
    content = grupalBuilderPreviewContent,
  )
}

/**
 * Same layout as aBaseButtonContent, with the sell icon and a different label.
 */
internal val aBonusButtonContent: @Composable RowScope.() -> Unit = {
  AppIcon(
    imageVector = AppIcons.sell,
    contentDescription = null,
    modifier = Modifier.size(16.dp),
  )
  Spacer(modifier = Modifier.width(6.dp))
  AppText(text = "A bonus")
}

/**
 * The cross line points to the base through lineaBaseId = 1L, which matches the base line's
 * localId of 1.
 */
internal val lineasBonificacionPreview: @Composable () -> Unit = {
  val base = LineaCompraItemForm(
    localId = 1L,
    productoId = 1L,
    productoNombre = "Caf\u00e9 molido 400 g",
    presentacionId = 1L,
    presentacion = "Caja",
    cantidadPorPresentacion = Decimal("12"),
    cantidadStr = "4",
    costoStr = "180",
    unidadMedida = "UND",
  )
  val cross = LineaCompraItemForm(
    localId = 2L,
    productoId = 2L,
    productoNombre = "Taza promocional",
    presentacionId = 2L,
    presentacion = "Unidad",
    cantidadStr = "4",
    costoStr = "15",
    tipoLinea = "BONIFICACION_CRUZADA",
    lineaBaseId = 1L,
    unidadMedida = "UND",
  )
  Column(
    modifier = Modifier
        .background(AppTheme.colorScheme.background)
        .padding(all = Dimens.spaceLarge),
    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    horizontalAlignment = Alignment.Start,
  ) {
    // Shows the base line and its cross bonus together as item 1.
    LineaCruzadaCard(
      numero = 1,
      base = base,
      bonificacion = cross,
      isEditable = false,
      onSeleccionarBonificacion = { },
    )
    // Copies of the same lines get localIds 3 and 4, distinct from 1 and 2. Both copies carry
    // lineaBaseGrupalId "G1", matching codigoLote, and the bonus copy's type becomes
    // BONIFICACION_GRUPAL.
    LineaGrupalCard(
      numero = 2,
      codigoLote = "G1",
      lineasBase = listOf(base.copy(localId = 3L, lineaBaseGrupalId = "G1")),
      lineasBonificacion = listOf(
        cross.copy(
          localId = 4L,
          tipoLinea = "BONIFICACION_GRUPAL",
          lineaBaseGrupalId = "G1",
        ),
      ),
      isEditable = false,
      onEliminarGrupo = { },
    )
  }
}
