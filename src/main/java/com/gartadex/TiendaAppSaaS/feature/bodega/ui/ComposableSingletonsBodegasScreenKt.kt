/*
 * Holds composable lambdas for the bodegas screen: an empty Modifier slot, two row-scoped button
 * labels and three full BodegasContent cases. The cases differ only in state: a selection with its
 * detail panel, no selection with panel mode NONE, and loading. Each case passes actions built
 * with no arguments and puedeGestionar set to true.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$BodegasScreenKt` {

    /**
     * Takes a Modifier and draws nothing.
     */
    internal val `lambda$_756833724`: @Composable (Modifier) -> Unit = {}

    /**
     * The icon has no content description, so the "Nueva bodega" text is the label; the spacer of
     * spaceSmall keeps icon and text apart in the row.
     */
    internal val `lambda$948923891`: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.Add,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Nueva bodega")
    }

    internal val `lambda$797646195`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * One state instance is read by both the screen and the detail slot, so the detail shown
     * matches the screen's selection; the slot forwards the Modifier that BodegasContent passes
     * it, and both permissions are granted.
     */
    internal val `lambda$1036120016`: @Composable () -> Unit = {
        val state = bodegasEstadoEjemplo()
        BodegasContent(
            state = state,
            actions = BodegasActions(),
            puedeGestionar = true,
            detailContent = { modifier ->
                BodegaDetalleContent(
                    state = state,
                    callbacks = BodegaDetalleCallbacks(),
                    permisos = PermisosBodega(editar = true, eliminar = true),
                    modifier = modifier,
                )
            },
        )
    }

    /**
     * Starts from the sample state and clears only the selection and panel mode, keeping every
     * other sample value.
     */
    internal val `lambda$_1280932828`: @Composable () -> Unit = {
        BodegasContent(
            state = bodegasEstadoEjemplo().copy(
                selectedId = null,
                panelMode = BodegaPanelMode.NONE,
            ),
            actions = BodegasActions(),
            puedeGestionar = true,
        )
    }

    /**
     * Only isLoading is set; every other state field keeps its default.
     */
    internal val `lambda$_1082841843`: @Composable () -> Unit = {
        BodegasContent(
            state = BodegasUiState(isLoading = true),
            actions = BodegasActions(),
            puedeGestionar = true,
        )
    }
}
