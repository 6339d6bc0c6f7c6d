/*
 * Holds composable lambdas as shared values, so the same slot content is reused rather than
 * rebuilt for each call. Most of them are fixed labels or 18 dp icons for fields and buttons. The
 * later ones build a static sample screen from fixed state and empty callbacks.
 * `lambda$1354342950` wraps `lambda$1725750119`, which embeds `lambda$2018636029` and
 * `lambda$_337175386` as section content.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaFormState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.LogoRatio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$EmpresaEditarKt` {
    internal val `lambda$95551852`: @Composable () -> Unit = {
        AppText("Sin r\u00e9gimen fiscal")
    }

    internal val `lambda$2030995909`: @Composable () -> Unit = {
        AppIcon(AppIcons.Phone, null, Modifier.size(18.dp))
    }

    internal val `lambda$1082465966`: @Composable () -> Unit = {
        AppIcon(AppIcons.Email, null, Modifier.size(18.dp))
    }

    /**
     * The RowScope receiver lets these lambdas be passed as row-shaped button content; each one
     * renders a single fixed label.
     */
    internal val `lambda$_1003475340`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$_950820876`: @Composable RowScope.() -> Unit = {
        AppText("Quitar color")
    }

    internal val `lambda$_134815456`: @Composable RowScope.() -> Unit = {
        AppText("Probar en la app")
    }

    internal val `lambda$396805384`: @Composable RowScope.() -> Unit = {
        AppText("Restablecer")
    }

    /**
     * The icon, a 6 dp gap and then the label are laid out in that order inside the row.
     */
    internal val `lambda$969176260`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Agregar segunda franja")
    }

    internal val `lambda$1617104384`: @Composable () -> Unit = {
        AppIcon(AppIcons.AccessTime, null, Modifier.size(18.dp))
    }

    /**
     * The selector gets a fixed hex seed with all three flags true; the three empty lambdas mean
     * any interaction has no effect.
     */
    internal val `lambda$2018636029`: @Composable ColumnScope.() -> Unit = {
        ColorSeedSelector("#2E7D32FF", true, true, true, {}, {}, {})
    }

    /**
     * The schedule section starts enabled with a 07:00 to 19:00 window, so the time fields show
     * filled values.
     */
    internal val `lambda$_337175386`: @Composable ColumnScope.() -> Unit = {
        HorarioServicioSection(
            EmpresaFormState(horarioActivo = true, horaInicio = "07:00", horaFin = "19:00"),
            true,
            {}
        )
    }

    /**
     * SpaceExtraLarge serves as both the outer padding and the gap between the stacked sections.
     */
    internal val `lambda$1725750119`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(Dimens.SpaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge)
        ) {
            SeccionEmpresa(
                AppIcons.Palette,
                "Personalizaci\u00f3n",
                "Color de marca de la empresa",
                content = `lambda$2018636029`
            )
            SeccionEmpresa(
                AppIcons.Schedule,
                "Acceso",
                "Restringe el uso de la app por horario",
                content = `lambda$_337175386`
            )
            Column {
                // One option is drawn for each LogoRatio entry, so a new entry adds a row here;
                // only RECTANGULAR is passed as selected.
                LogoRatio.entries.forEach { ratio ->
                    OpcionRatio(ratio, ratio == LogoRatio.RECTANGULAR, true) {}
                }
            }
            AppText("Texto centrado", textAlign = TextAlign.Center)
        }
    }

    /**
     * Paints the theme background behind the sample column.
     */
    internal val `lambda$1354342950`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda$1725750119`)
    }
}
