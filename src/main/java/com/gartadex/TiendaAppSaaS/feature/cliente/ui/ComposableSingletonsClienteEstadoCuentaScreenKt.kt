package com.gartadex.TiendaAppSaaS.feature.cliente.ui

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

/**
 * Singleton lambdas extracted to comply with Compose Compiler rules.
 * Each lambda is compiled once and shared across compositions.
 */
object ComposableSingletonsClienteEstadoCuentaScreenKt {
    //region Empty Modifier Content
    internal val lambda1708198529: @Composable (Modifier) -> Unit = {
    }
    //endregion

    //region Cobrar Button Content
    internal val lambda2033871135: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.payments, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Cobrar")
        Unit
    }
    //endregion

    //region Abono Parcial Label
    internal val lambda1717499095: @Composable () -> Unit = {
        AppText("Abono parcial")
        Unit
    }
    //endregion

    //region Cerrar Button Content
    internal val lambda1846413113: @Composable RowScope.() -> Unit = {
                AppText("Cerrar")
            Unit
        }
    //endregion

    /**
     * Reintentar button content.
     */
    internal val lambda1164871916: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.refresh, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Reintentar")
        Unit
    }

    //region Listo Button Content
    internal val lambda2023467754: @Composable RowScope.() -> Unit = {
        AppText("Listo")
        Unit
    }
    //endregion

    //region Preview
    internal val lambda953237163: @Composable () -> Unit = {
        EstadoCuentaContent(
            uiState = ClienteEstadoCuentaUiState(
                clienteId = 1L,
                cuenta = estadoCuentaEjemplo(),
            ),
            acciones = EstadoCuentaAcciones(),
            showCobrarSheet = true,
        )
    }

    /**
     * Wraps the preview content in an AppSurface so it draws on the theme's background colour
     * rather than a bare canvas. This property must stay below lambda953237163, because object
     * properties initialize in declaration order. If it were moved above, it would read that
     * property before it is set and capture null as its content. The wrapped preview passes
     * showCobrarSheet = true, so the Cobrar sheet is drawn open over the sample account.
     */
    internal val lambda299131284: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda953237163,
        )
    }
    //endregion
}
