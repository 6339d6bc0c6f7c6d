/*
 * Holds three composable lambdas for a create-department overlay as values of one object, so each
 * is built once when the object is first initialized and the same instance is handed out on every
 * use. Two draw small icons sized by Dimens.smallIconSize, and the third shows a Cancelar label.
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

internal object ComposableSingletonsCrearDepartamentoOverlay {
    val `lambda-798557272`: @Composable () -> Unit =
        @Composable {
            AppIcon(
                icon = AppIcons.category,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
            )
        }

    val `lambda-742948959`: @Composable () -> Unit =
        @Composable {
            AppIcon(
                icon = AppIcons.notes,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
            )
        }

    /**
     * The RowScope receiver means this label can only go into slots that supply their content
     * inside a row scope.
     */
    val `lambda-1413332255`: @Composable RowScope.() -> Unit =
        @Composable {
            AppText(text = "Cancelar")
        }
}
