/*
 * Holds composable lambdas as shared fields of one object, so each block is built once and reused
 * instead of recreated. Two are RowScope contents: one is an info icon, a small spacer and an
 * "Info" label, and the other is a single-line "REGISTRAR" label. Two render ConteosTabla with
 * conteosEjemplo() data, in edit mode with more rows pending: one is idle for product 1 and one is
 * loading for product 2. Each of those is then wrapped in an AppSurface on the theme background.
 */
@file:Suppress(
    "ktlint:standard:property-naming",
    "ktlint:standard:top-level-property-naming",
)

package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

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

internal object ComposableSingletonsConteosTabla {
    @JvmField
    internal val lambda1096901637: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.info,
            description = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText("Info", maxLines = 1)
    }

    @JvmField
    internal val lambdaMinus367509479: @Composable RowScope.() -> Unit = {
        AppText("REGISTRAR", maxLines = 1)
    }

    @JvmField
    internal val lambda1465153223: @Composable () -> Unit = {
        ConteosTabla(
            conteos = conteosEjemplo(),
            productoIdActual = 1L,
            isLoading = false,
            hasMore = true,
            modoEdicion = true,
            onRegistrar = {},
            onEliminar = {},
            onEditar = {},
        )
    }

    /**
     * Reads lambda1465153223 during initialization. Object properties initialize in declaration
     * order, so the referenced field must stay declared above this one.
     */
    @JvmField
    internal val lambdaMinus717105432: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda1465153223,
        )
    }

    @JvmField
    internal val lambdaMinus463673468: @Composable () -> Unit = {
        ConteosTabla(
            conteos = conteosEjemplo(),
            productoIdActual = 2L,
            isLoading = true,
            hasMore = true,
            modoEdicion = true,
            onRegistrar = {},
            onEliminar = {},
            onEditar = {},
        )
    }

    /**
     * The same ordering rule applies here: lambdaMinus463673468 must be declared earlier.
     */
    @JvmField
    internal val lambdaMinus592774683: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambdaMinus463673468,
        )
    }
}
