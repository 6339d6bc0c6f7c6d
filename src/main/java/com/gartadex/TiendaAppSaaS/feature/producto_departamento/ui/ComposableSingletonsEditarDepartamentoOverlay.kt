/*
 * Holds three composable lambdas for an edit-department overlay as values of one object, so each
 * is built once and reused on every use. Two draw icons at Dimens.smallIconSize, a label icon and
 * a notes icon, and the third is a Cancelar label.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsEditarDepartamentoOverlay {
    val `lambda-774639244`: @Composable () -> Unit =
        @Composable {
            AppIcon(
                icon = AppIcons.label,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
            )
        }

    val `lambda-283945635`: @Composable () -> Unit =
        @Composable {
            AppIcon(
                icon = AppIcons.notes,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
            )
        }

    /**
     * Typed with a RowScope receiver, so it fits only slots whose content is given inside a row
     * scope.
     */
    val `lambda-929387359`: @Composable RowScope.() -> Unit =
        @Composable {
            AppText(text = "Cancelar")
        }
}
