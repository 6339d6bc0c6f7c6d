/*
 * Holds prebuilt composable button bodies, each a text label or an icon followed by a label,
 * created once as object-level values so callers can pass the same instance on every composition
 * instead of building a new lambda each time. Each value is a RowScope content lambda wrapped by
 * composableLambdaInstance under its own integer key.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared, stateless button contents used by the presentation editing panel.
object `ComposableSingletons$PresentacionEditarPanelKt` {
    /**
     * The integer key identifies this lambda to the Compose runtime; all keys in this object are
     * distinct, so a new entry needs a key not already used here.
     */
    internal val `lambda$1956330326`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1956330326,
        false,
        @Composable { _: RowScope -> AppText(text = "Generar") },
    ) as @Composable RowScope.() -> Unit

    /**
     * "Cancelar" appears as three separate instances with different keys, so editing the text of
     * one leaves the other buttons unchanged.
     */
    internal val `lambda$1843077675`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1843077675,
        false,
        @Composable { _: RowScope -> AppText(text = "Cancelar") },
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1696234100`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1696234100,
        false,
        @Composable { _: RowScope ->
            AppIcon(AppIcons.Add, null, Modifier.size(Dimens.smallIconSize))
            // A fixed small gap separates the add icon from its label.
            Spacer(modifier = Modifier.width(Dimens.spaceSmall))
            AppText(text = "Agregar")
        },
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$1540994606`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1540994606,
        false,
        @Composable { _: RowScope -> AppText(text = "Cancelar") },
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1995160258`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1995160258,
        false,
        @Composable { _: RowScope -> AppText(text = "Eliminar") },
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1119505441`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1119505441,
        false,
        @Composable { _: RowScope -> AppText(text = "Cancelar") },
    ) as @Composable RowScope.() -> Unit

    /**
     * Same text as the earlier "Eliminar" entry, but under a different key, so each button keeps
     * its own instance.
     */
    internal val `lambda$67142383`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        67142383,
        false,
        @Composable { _: RowScope -> AppText(text = "Eliminar") },
    ) as @Composable RowScope.() -> Unit
}
