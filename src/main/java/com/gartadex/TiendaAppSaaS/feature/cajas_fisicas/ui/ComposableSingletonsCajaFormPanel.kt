/*
 * Holds the composable lambdas for the CajaFisicaFormPanel code as single shared values. Four
 * values are button row contents, and two of them are identical "Cancelar" labels kept as separate
 * values. The rest render the form panel twice, once in CREAR mode and once in EDITAR mode, and
 * render ReemplazarDispositivoDialog with empty handlers. Each form sample is also wrapped in an
 * AppSurface that paints the theme background. Both form samples pass isOnline as true and build
 * the callbacks with a no-argument CajaFormCallbacks constructor.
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

internal object `ComposableSingletons$CajaFisicaFormPanelKt` {
    internal val `lambda$_362244529`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }
    /**
     * This icon row uses spaceSmall, while the detail panel's report row uses spaceMedium.
     */
    internal val `lambda$_1069461402`: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.computer,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText(text = "Usar este equipo")
    }
    internal val `lambda$460467917`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }
    internal val `lambda$9979325`: @Composable RowScope.() -> Unit = {
        AppText(text = "Continuar de todas formas")
    }

    /**
     * Here take(1) and drop(1) split fuentesPreview without overlap: the first element goes to
     * sucursalesCaja and the rest become selectable. If fuentesPreview held one item, the
     * selectable list would be empty. The form sets deviceBanner to true, with tipo FIJO and
     * sucursalId 1.
     */
    internal val `lambda$2132350844`: @Composable () -> Unit = {
        CajaFisicaFormPanel(
            state = CajasFisicasUiState(
                mode = CajaFisicaPanelMode.CREAR,
                sucursalesCaja = fuentesPreview.take(1),
                sucursalesSeleccionables = fuentesPreview.drop(1),
                form = CajaFisicaFormState(
                    nombre = "CAJA-02",
                    desc = "Farmacia",
                    sucursalId = 1L,
                    tipo = "FIJO",
                    deviceBanner = true,
                ),
            ),
            callbacks = CajaFormCallbacks(),
            isOnline = true,
        )
    }
    internal val `lambda$_1993900259`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            `lambda$2132350844`()
        }
    }
    /**
     * With both handlers empty, confirming or dismissing the dialog has no effect.
     */
    internal val `lambda$104000317`: @Composable () -> Unit = {
        ReemplazarDispositivoDialog(
            onDismiss = {},
            onConfirm = {},
        )
    }
    /**
     * The form is derived from the sample detail through toFormState, and copy then overrides only
     * tipo, to FLEXIBLE. sucursalesSeleccionables is not passed, so it keeps its default.
     */
    internal val `lambda$_1326912134`: @Composable () -> Unit = {
        CajaFisicaFormPanel(
            state = CajasFisicasUiState(
                selectedId = 1L,
                mode = CajaFisicaPanelMode.EDITAR,
                sucursalesCaja = fuentesPreview.take(1),
                form = cajaDetalleEjemplo().toFormState().copy(tipo = "FLEXIBLE"),
            ),
            callbacks = CajaFormCallbacks(),
            isOnline = true,
        )
    }
    internal val `lambda$_391677447`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            `lambda$_1326912134`()
        }
    }
}
