/*
 * Supplies the fixed composable lambdas behind the tracking view's previews. Each one renders
 * TrackingContent from estadoEjemplo() with a few fields changed and a default TrackingAcciones().
 * Every variant has a wrapper that shows it inside an AppSurface padded by 16 dp, fetching the
 * variant by name from this object when it composes.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Shared composable content and previews of the tracking view.
object `ComposableSingletons$TrackingContentKt` {
  // Slot that draws nothing.
  internal val `lambda$1397668732`: @Composable (Modifier) -> Unit = { }

  /**
   * Baseline variant: the sample state exactly as estadoEjemplo() builds it.
   */
  internal val `lambda$-594030593`: @Composable () -> Unit = {
    TrackingContent(
      state= estadoEjemplo(),
      acciones= TrackingAcciones()
    )
  }

  /**
   * Wraps the baseline in a padded AppSurface; each later wrapper does the same for the variant
   * just above it.
   */
  internal val `lambda$-1053948674`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$TrackingContentKt`.`lambda$-594030593`)
  }

  /**
   * Copies the sample with seleccionados reduced to a one-element set holding id 1L.
   */
  internal val `lambda$2146644018`: @Composable () -> Unit = {
    TrackingContent(
      state= estadoEjemplo().copy(seleccionados= setOf(1L)),
      acciones= TrackingAcciones()
    )
  }

  internal val `lambda$-1855493647`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$TrackingContentKt`.`lambda$2146644018`)
  }

  // Placeholder box filling the given area with the low surface color.
  internal val `lambda$1938066340`: @Composable (Modifier) -> Unit = { modifier: Modifier ->
    Box(
      modifier= modifier.background(color= AppTheme.colorScheme.surfaceContainerLow)
    )
  }

  /**
   * Replaces the default routeType slot with the surface-colored placeholder box and sets pedidoId
   * to 2L.
   */
  internal val `lambda$1005004729`: @Composable () -> Unit = {
    TrackingContent(
      state= estadoEjemplo().copy(pedidoId= 2L),
      acciones= TrackingAcciones(),
      routeType= `ComposableSingletons$TrackingContentKt`.`lambda$1938066340`
    )
  }

  internal val `lambda$1492788698`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$TrackingContentKt`.`lambda$1005004729`)
  }

  /**
   * Only eventos is emptied; every other sample field stays as estadoEjemplo() returns it.
   */
  internal val `lambda$-594916171`: @Composable () -> Unit = {
    TrackingContent(
      state= estadoEjemplo().copy(eventos= emptyList()),
      acciones= TrackingAcciones()
    )
  }

  internal val `lambda$-724017386`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$TrackingContentKt`.`lambda$-594916171`)
  }

  /**
   * Makes three changes on one copy (no events, cargando false and a fixed error text) to show the
   * failed-load state.
   */
  internal val `lambda$1622298239`: @Composable () -> Unit = {
    TrackingContent(
      state= estadoEjemplo().copy(eventos= emptyList(), cargando= false, error= "Error al cargar seguimiento"),
      acciones= TrackingAcciones()
    )
  }

  internal val `lambda$1493197024`: @Composable () -> Unit = {
    AppSurface(modifier= Modifier.padding(16.dp), content= `ComposableSingletons$TrackingContentKt`.`lambda$1622298239`)
  }
}
