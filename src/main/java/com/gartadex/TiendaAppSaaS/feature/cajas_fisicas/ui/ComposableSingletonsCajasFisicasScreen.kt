/*
 * Holds the composable lambdas for the CajasFisicasScreen code. These are an add-icon label row,
 * two CajasFisicasContent samples and an empty slot lambda. The first sample builds one state and
 * shares it between the list and the detail slot it plugs in. The second clears the selection and
 * passes no detail slot.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$CajasFisicasScreenKt` {
    /**
     * The icon is followed by a small spacer and then the label.
     */
    internal val `lambda$337712957`: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.add,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText(text = "Nueva estación")
    }

    /**
     * The state is built once here and passed both to CajasFisicasContent and to the detail slot,
     * so both render the same selection. The slot receives a Modifier from CajasFisicasContent and
     * forwards it unchanged.
     */
    internal val `lambda$_1899679379`: @Composable () -> Unit = {
        val state = cajasEjemplo()
        CajasFisicasContent(
            state = state,
            actions = CajasFisicasActions(),
            permisos = PermisosCajas(
                puedeEditar = true,
                puedeRegistrarMovimientos = true,
            ),
            detailContent = { modifier: Modifier ->
                CajaFisicaDetalleContent(
                    detail = state,
                    callbacks = CajaDetalleCallbacks(),
                    permisos = PermisosDetalleCaja(
                        puedeEditarConfiguracion = true,
                        puedeAbrirCerrarCaja = true,
                        puedeRegistrarMovimientos = true,
                        puedeGestionarDispositivos = true,
                    ),
                    modifier = modifier,
                )
            },
        )
    }
    /**
     * copy sets selectedId to null and mode to NONE. Because detailContent is omitted, its default
     * is used.
     */
    internal val `lambda$1425449665`: @Composable () -> Unit = {
        CajasFisicasContent(
            state = cajasEjemplo().copy(selectedId = null, mode = CajaFisicaPanelMode.NONE),
            actions = CajasFisicasActions(),
            permisos = PermisosCajas(
                puedeEditar = true,
                puedeRegistrarMovimientos = true,
            ),
        )
    }
    /**
     * This lambda takes a Modifier and ignores it, so it has the same shape as a detail slot but
     * draws nothing.
     */
    internal val `lambda$1170992443`: @Composable (Modifier) -> Unit = {}
}
