/*
 * Groups reusable composable lambdas for the combo form panel. There are three kinds: plain text
 * labels (Quitar, Cancelar, Generar), standalone icons, and RowScope rows that lay out AppIcon, a
 * 4.dp Spacer and AppText side by side. Only the Add, Remove and AutoAwesome standalone icons
 * carry a contentDescription. The icons paired with a label, and the QrCode2 and CheckCircle
 * icons, pass null. Every entry is a val of the object, created once at object initialization and
 * shared by every caller that reads it.
 */
@file:Suppress("unused")

package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$ComboFormPanelKt` {
    internal val `lambda$1180668538`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Quitar"
        )
    }

    /**
     * This is identical to the other Cancelar lambdas in this object, but each is a separate
     * value. Editing one label leaves the others unchanged.
     */
    internal val `lambda$140381887`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Cancelar"
        )
    }

    internal val `lambda$1342367820`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Cancelar"
        )
    }

    /**
     * This is an unlabelled QrCode2 icon at Dimens.smallIconSize. Because contentDescription is
     * null, accessibility services get no text for it.
     */
    internal val `lambda$161759981`: @Composable() () -> Unit = @Composable {
        AppIcon(
            icon = AppIcons.QrCode2,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
    }

    /**
     * The Add icon here and the Remove icon below use a fixed 16.dp rather than
     * Dimens.smallIconSize. They have "Más" and "Menos" as descriptions, and no text sits beside
     * them in their lambdas.
     */
    internal val `lambda$1884293697`: @Composable() () -> Unit = @Composable {
        AppIcon(
            icon = AppIcons.Add,
            contentDescription = "Más",
            modifier = Modifier.size(16.dp)
        )
    }

    /**
     * This row shows the icon, a 4.dp gap, then the label "Nivel". Without the Spacer the icon
     * would touch the text.
     */
    internal val `lambda$197997123`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppIcon(
            icon = AppIcons.Add,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(
            modifier = Modifier.width(4.dp)
        )
        AppText(
            text = "Nivel"
        )
    }

    internal val `lambda$1211577226`: @Composable() () -> Unit = @Composable {
        AppIcon(
            icon = AppIcons.Remove,
            contentDescription = "Menos",
            modifier = Modifier.size(16.dp)
        )
    }

    /**
     * The tint is read from AppTheme.colorScheme.successGreen at composition time, so it follows
     * whichever theme is active.
     */
    internal val `lambda$1415389169`: @Composable() () -> Unit = @Composable {
        AppIcon(
            icon = AppIcons.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = AppTheme.colorScheme.successGreen
        )
    }

    internal val `lambda$-2001145273`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Generar"
        )
    }

    /**
     * Same icon, Spacer and label shape as the Nivel row, with the label "Agregar" and the icon at
     * Dimens.smallIconSize.
     */
    internal val `lambda$-2103103287`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppIcon(
            icon = AppIcons.Add,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(
            modifier = Modifier.width(4.dp)
        )
        AppText(
            text = "Agregar"
        )
    }

    /**
     * This AutoAwesome icon is tinted with the theme's primary color. It is the only tinted icon
     * here that also has a description, "Proponer código".
     */
    internal val `lambda$28939502`: @Composable() () -> Unit = @Composable {
        AppIcon(
            icon = AppIcons.AutoAwesome,
            contentDescription = "Proponer código",
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = AppTheme.colorScheme.primary
        )
    }

    /**
     * Same row shape as Agregar and Nivel, but the icon is 16.dp instead of Dimens.smallIconSize.
     */
    internal val `lambda$352205072`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppIcon(
            icon = AppIcons.Add,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(
            modifier = Modifier.width(4.dp)
        )
        AppText(
            text = "Producto"
        )
    }

    /**
     * This is the fourth Cancelar label in this object, kept as its own independent value.
     */
    internal val `lambda$-626871244`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Cancelar"
        )
    }
}
