/*
 * Supplies composable lambdas for the combos screen: a "Nuevo combo" icon-and-label row, and two
 * surface-wrapped CombosTabla renderings built from combosEjemplo().page.content. The surface
 * lambdas read the table lambdas by field name from this same object. Those reads happen only when
 * a surface lambda body runs, and by then the object is fully initialized, so declaration order
 * does not matter.
 */
@file:Suppress("unused")

package com.gartadex.TiendaAppSaaS.feature.combo.ui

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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$CombosScreenKt` {
    /**
     * Wraps the version 1 table (lambda$1409680203) in an AppSurface colored with
     * colorScheme.surface.
     */
    internal val `lambda$-1063648886`: @Composable() () -> Unit = @Composable {
        AppSurface(
            color = AppTheme.colorScheme.surface,
            content = `ComposableSingletons$CombosScreenKt`.`lambda$1409680203`
        )
    }

    /**
     * Wraps the version 2 table (lambda$-867433338) in the same kind of surface.
     */
    internal val `lambda$-1307437179`: @Composable() () -> Unit = @Composable {
        AppSurface(
            color = AppTheme.colorScheme.surface,
            content = `ComposableSingletons$CombosScreenKt`.`lambda$-867433338`
        )
    }

    /**
     * The gap here uses Dimens.spaceSmall, not the fixed 4.dp used by the rows in the form panel.
     */
    internal val `lambda$-1406028992`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppIcon(
            icon = AppIcons.Add,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(
            modifier = Modifier.width(Dimens.spaceSmall)
        )
        AppText(
            text = "Nuevo combo"
        )
    }

    internal val `lambda$1409680203`: @Composable() () -> Unit = @Composable {
        // This table has version 1 and puedeGestionarEstado false. onToggleEstado is an empty
        // lambda, so a toggle changes nothing.
        CombosTabla(
            combos = combosEjemplo().page.content,
            version = 1,
            puedeGestionarEstado = false,
            onToggleEstado = {}
        )
    }

    internal val `lambda$-867433338`: @Composable() () -> Unit = @Composable {
        // This differs from the version 1 table only by version 2 and puedeGestionarEstado true.
        // onToggleEstado is still empty, so any toggle has no effect.
        CombosTabla(
            combos = combosEjemplo().page.content,
            version = 2,
            puedeGestionarEstado = true,
            onToggleEstado = {}
        )
    }
}
