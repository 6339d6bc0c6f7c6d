/*
 * Keeps three composable lambdas as fields of one object, so each lambda instance is built once
 * and reused; two render RevisionProductosEjemplo, and one shows ConteoRevisionProductos with
 * sample data.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// This file was automatically generated from ConteoRevisionProductos.kt.
object `ComposableSingletons$ConteoRevisionProductosKt` {
  internal val `lambda$_615170872`: @Composable () -> Unit = {
    RevisionProductosEjemplo()
  }

  /**
   * Holds the review list at a fixed 520.dp width, padded by Dimens.spaceLarge and anchored to the
   * top start.
   */
  internal val `lambda$1144568755`: @Composable () -> Unit = {
    Box(
      modifier = Modifier.width(520.dp).padding(Dimens.spaceLarge),
      contentAlignment = Alignment.TopStart,
    ) {
      // Gives no photos, and every obtenerContexto call builds a fresh default ConteoItemContexto.
      ConteoRevisionProductos(
        1L,
        items = itemsRevisionEjemplo(),
        fotosPorItem = emptyMap(),
        obtenerContexto = { ConteoItemContexto() },
        acciones = ConteoRevisionAcciones(),
      )
    }
  }

  /**
   * Has the same body as lambda$_615170872 but is a separate instance.
   */
  internal val `lambda$1367278779`: @Composable () -> Unit = {
    RevisionProductosEjemplo()
  }
}
