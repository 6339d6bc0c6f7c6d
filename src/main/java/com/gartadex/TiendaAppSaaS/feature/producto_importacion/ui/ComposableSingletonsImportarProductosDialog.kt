/*
 * Keeps each fixed piece of composable content as a stored lambda value: Spanish button labels,
 * one label led by a delete icon, two arrow icons and a percent sign. Each lambda takes no
 * arguments and captures nothing, so the same instance is reused on every call. Values with a
 * RowScope receiver can only be invoked inside a row content slot, while the plain ones fit any
 * composable slot.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared, non-capturing composable contents used by ImportarProductosDialog's buttons and icons.
internal object `ComposableSingletons$ImportarProductosDialogKt` {
    /**
     * Text-only labels pass no color or style, so AppText's defaults apply, unlike the percent
     * sign further down.
     */
    internal val `lambda$-1581924743`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Atrás",
            )
        }
    internal val `lambda$445323695`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Siguiente",
            )
        }
    internal val `lambda$-987020044`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Elegir archivo",
            )
        }
    internal val `lambda$-1191223836`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Probar con un ejemplo",
            )
        }
    internal val `lambda$-641368840`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Elegir otro archivo",
            )
        }
    /**
     * The icon has a null content description, so assistive tools rely on the label text alone.
     * The small spacer keeps the icon and text apart.
     */
    internal val `lambda$2121045443`: @Composable RowScope.() -> Unit =
        {
            AppIcon(
                icon = AppIcons.deleteOutline,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
            )
            Spacer(modifier = Modifier.width(width = Dimens.spaceSmall))
            AppText(
                text = "Quitar archivo",
            )
        }
    /**
     * These arrow icons show no visible text, so they carry their own content descriptions for
     * assistive tools.
     */
    internal val `lambda$941271278`: @Composable () -> Unit =
        { AppIcon(icon = AppIcons.expandLess, contentDescription = "Anterior") }
    internal val `lambda$-2062266921`: @Composable () -> Unit =
        { AppIcon(icon = AppIcons.expandMore, contentDescription = "Siguiente") }
    /**
     * Color and typography are read from AppTheme each time this runs, not when the value is
     * created.
     */
    internal val `lambda$1804189609`: @Composable () -> Unit =
        { AppText(text = "%", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium) }
    internal val `lambda$-786822524`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Quitar columna",
            )
        }
    internal val `lambda$-2121327325`: @Composable RowScope.() -> Unit =
        {
            AppText(
                text = "Cambiar",
            )
        }
}
