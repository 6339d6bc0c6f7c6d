/*
 * Holds fixed composable lambdas for the shift-supervision screen: two empty action slots that
 * take a Long, a callback and a Modifier, and four button contents drawn inside a RowScope. As
 * vals of nested objects, each lambda is built once and the same instance is handed to every
 * caller.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletons {
    object SupervisionTurnoScreenKt {
        // Slot vacío: no dibuja nada.
        val emptyActionSlot: @Composable (Long, () -> Unit, Modifier) -> Unit = { _, _, _ -> }

        // Slot vacío: no dibuja nada.
        val emptySecondaryActionSlot: @Composable (Long, () -> Unit, Modifier) -> Unit = { _, _, _ -> }

        /**
         * The icon has a null contentDescription because the text that follows already labels the
         * button; the gap between them is a fixed 8.dp.
         */
        val pointOfSaleButtonContent: @Composable RowScope.() -> Unit = {
            AppIcon(
                imageVector = AppIcons.pointOfSale,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize)
            )
            Spacer(Modifier.width(8.dp))
            AppText("Entrar a caja")
        }

        /**
         * Same icon-plus-label layout, but the gap comes from Dimens.spaceSmall, so it follows the
         * design system rather than a hard-coded value.
         */
        val paymentsTextButtonContent: @Composable RowScope.() -> Unit = {
            AppIcon(
                imageVector = AppIcons.payments,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize)
            )
            Spacer(Modifier.width(Dimens.spaceSmall))
            AppText("Ver distribución de efectivo")
        }

        /**
         * Text-only content with no icon.
         */
        val retryButtonContent: @Composable RowScope.() -> Unit = {
            AppText("Reintentar")
        }

        val backToCajaTextButtonContent: @Composable RowScope.() -> Unit = {
            AppText("Volver a Mi caja")
        }
    }
}
