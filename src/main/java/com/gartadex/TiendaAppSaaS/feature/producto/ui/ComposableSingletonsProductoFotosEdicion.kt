/*
 * Holds five composable lambdas for ProductoFotosEdicion.kt. Each is built once by
 * composableLambdaInstance under its own fixed integer key and kept in this object, so every use
 * shares the same instance. Four take a RowScope receiver that they ignore and draw a text label
 * or an icon sized by Dimens.smallIconSize. The fifth takes no receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Composable lambdas of ProductoFotosEdicion.kt, cached under fixed group keys.
internal object `ComposableSingletons$ProductoFotosEdicionKt` {


  /**
   * Text-only row content, so it fits any slot that gives a RowScope, with no icon or spacing
   * added.
   */
  internal val `lambda$183869247`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(183869247, false,
      @Composable { _: RowScope ->
    AppText("Cancelar")
  }) as @Composable (RowScope.() -> Unit)


  internal val `lambda$424052271`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(424052271, false,
      @Composable { _: RowScope ->
    AppText("Eliminar")
  }) as @Composable (RowScope.() -> Unit)


  /**
   * The icon passes "Pegar" as its description text, so the icon still has a label when no visible
   * text sits next to it.
   */
  internal val `lambda$181394950`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(181394950, false,
      @Composable { _: RowScope ->
    AppIcon(AppIcons.contentPaste, "Pegar", Modifier.size(Dimens.smallIconSize))
  }) as @Composable (RowScope.() -> Unit)


  internal val `lambda$282853963`: @Composable (RowScope.() -> Unit) = composableLambdaInstance(282853963, false,
      @Composable { _: RowScope ->
    AppIcon(AppIcons.imageSearch, "Buscar en mis carpetas", Modifier.size(Dimens.smallIconSize))
  }) as @Composable (RowScope.() -> Unit)


  /**
   * Unlike the others, this lambda is typed () -> Unit, so it fits slots that give no RowScope
   * receiver.
   */
  internal val `lambda$1794721635`: @Composable (() -> Unit) = composableLambdaInstance(1794721635, false,
      @Composable {
    // It passes null as the description, unlike the Pegar and Buscar icons, which each pass a
    // string.
    AppIcon(AppIcons.label, null, Modifier.size(Dimens.smallIconSize))
  }) as @Composable (() -> Unit)
}
