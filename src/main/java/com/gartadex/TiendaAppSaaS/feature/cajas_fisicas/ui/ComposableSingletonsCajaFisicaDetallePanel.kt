/*
 * Holds the composable lambdas used by the CajaFisicaDetallePanel code as fixed values of one
 * object, so each is created once, when the object initializes, and reused. Three values are
 * button-style row contents: one is an icon followed by a label and two are text only. The others
 * render CajaFisicaDetalleContent or ReporteAperturasDialog with hard-coded sample arguments.
 * `lambda$1199598354` draws `lambda$264363667` on a background-colored AppSurface. The inner
 * lambda is looked up only when the outer one runs, so their declaration order does not matter.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

internal object `ComposableSingletons$CajaFisicaDetallePanelKt` {
    /**
     * Because of the RowScope receiver, this can only be invoked inside a row scope, where the
     * icon, the medium spacer and the label are laid out left to right. The icon has no content
     * description, so only the label text describes it.
     */
    internal val `lambda$_594185242`: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.pictureAsPdf,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(text = "Generar reportes")
    }
    /**
     * This value has no RowScope receiver, unlike its neighbours, so it fits a plain composable
     * slot rather than a row.
     */
    internal val `lambda$1027052532`: @Composable () -> Unit = {
        AppText(text = "Personalizado")
    }
    internal val `lambda$_291386308`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * The sample uses selectedId 1 and DETALLE mode. Three permission flags are set to true, and
     * puedeGestionarDispositivos is left at its default, although the screen sample sets it.
     */
    internal val `lambda$264363667`: @Composable () -> Unit = {
        CajaFisicaDetalleContent(
            detail = CajasFisicasUiState(
                selectedId = 1L,
                mode = CajaFisicaPanelMode.DETALLE,
                detail = cajaDetalleEjemplo(),
            ),
            permisos = PermisosDetalleCaja(
                puedeEditarConfiguracion = true,
                puedeAbrirCerrarCaja = true,
                puedeRegistrarMovimientos = true,
            ),
            callbacks = CajaDetalleCallbacks(),
        )
    }
    /**
     * Wrapping the content in AppSurface gives it the theme background instead of whatever lies
     * behind it.
     */
    internal val `lambda$1199598354`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            `lambda$264363667`()
        }
    }
    /**
     * Both handlers are empty, so pressing generate or dismiss changes nothing. The dialog's
     * exporting and error inputs are fixed at false and null.
     */
    internal val `lambda$_421462394`: @Composable () -> Unit = {
        ReporteAperturasDialog(
            initialDate = LocalDate(2026, 10, 25),
            exporting = false,
            errorMessage = null,
            onGenerate = { _, _ -> },
            onDismiss = {},
        )
    }
}
