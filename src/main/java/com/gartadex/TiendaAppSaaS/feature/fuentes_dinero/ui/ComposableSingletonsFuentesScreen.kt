/*
 * Defines reusable composable lambdas: empty slots, the row contents of the "Nueva fuente" and
 * "Cancelar" buttons, and two preview bodies for FuentesContent. Both previews start from the
 * sample state returned by fuentesEjemplo(). The first fills the detail slot with
 * FuenteDetalleContent, and the second clears the selection so no detail is chosen.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import androidx.compose.foundation.layout.Spacer

/**
 * Ignores its id, both callbacks and its Modifier, and emits nothing, so it fills an item-actions
 * slot without drawing.
 */
internal val noOpFuenteItemActions: @Composable (Long, () -> Unit, () -> Unit, Modifier) -> Unit = { _: Long, _: () -> Unit, _: () -> Unit, _: Modifier -> }

internal val noOpModifierSlot: @Composable (Modifier) -> Unit = {  }

/**
 * In RowScope the icon, the spaceSmall gap and the label sit side by side. The icon's null
 * description leaves the label as the only spoken text.
 */
internal val nuevaFuenteButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(
        icon = AppIcons.add,
        contentDescription = null,
        modifier = Modifier.size(Dimens.smallIconSize),
    )
    Spacer(modifier = Modifier.width(Dimens.spaceSmall))
    AppText("Nueva fuente")
}

internal val cancelarButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}

/**
 * One state instance feeds both the list and the detail pane, so both show the same sample data.
 * Every detail permission is true except export, which follows permisosPreview.fila.
 */
internal val fuentesContentPreview: @Composable () -> Unit = {
    val state =
        fuentesEjemplo()
    FuentesContent(
        state = state,
        actions = FuentesActions(),
        permisos = permisosPreview,
        detalleContent = { modifier ->
            FuenteDetalleContent(
                state = state,
                callbacks = FuenteDetalleCallbacks(),
                permisos = PermisosDetalleFuente(
                    puedeGestionar = true,
                    puedeExportar = permisosPreview.fila,
                    puedeEditarSaldoInicial = true,
                    primerMovimientoExiste = true,
                    primerMovimientoRegistradoEnCaja = true,
                ),
                modifier = modifier,
            )
        },
    )
}

/**
 * Setting fuenteId to null and the panel mode to NONE renders the screen with nothing selected.
 */
internal val fuentesVacioPreview: @Composable () -> Unit = {
    FuentesContent(
        state = fuentesEjemplo().copy(
            fuenteId = null,
            panelMode = FuentePanelMode.NONE,
        ),
        actions = FuentesActions(),
        permisos = permisosPreview,
    )
}
