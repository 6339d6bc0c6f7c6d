/*
 * Holds two shared content blocks for the property detail panel. One is row content that lays out
 * an edit icon, a small spacer and the label "Editar propiedad". The other draws a close icon
 * tinted with the theme's onSurfaceVariant color. Each block is created once through
 * composableLambdaInstance and kept in a field, so every use shares the same instance and neither
 * captures outside values. Each body follows the same order: record source information, ask the
 * composer whether to run, open a trace event if tracing is active, emit the UI, close the trace,
 * or else skip to the end of the group.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon_ww6aTOc
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText_ryoPdCg

internal object ComposableSingletonsPropiedadDetallePanelKt {
    /**
     * Row content whose RowScope receiver is unused. The integer key passed to
     * composableLambdaInstance is the same number as in the field name, which gives this block its
     * own group identity.
     */
    internal val `lambda$-704594293`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -704594293,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C114@7296L65,115@7386L41,116@7452L27:PropiedadDetallePanel.kt#gejmcx")
        // Example: with changed = 16, (16 and 17) != 16 is false and bit 0 is clear, so the
        // composer may skip. With changed = 17 the set bit 0 makes the body run.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -704594293,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadDetallePanelKt.lambda\$-704594293.<anonymous> (PropiedadDetallePanel.kt:114)"
                )
            }
            // The null content description leaves the icon unlabelled; the text emitted right
            // after it carries the action's name.
            AppIcon_ww6aTOc(
                AppIcons.edit,
                null,
                Modifier.size(Dimens.smallIconSize),
                0L,
                composer,
                48,
                8
            )
            Spacer(Modifier.width(Dimens.spaceSmall), composer, 0)
            AppText_ryoPdCg(
                "Editar propiedad",
                null,
                0L,
                null,
                null,
                0,
                0,
                null,
                null,
                0,
                composer,
                6,
                1022
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping reuses what this group emitted last time, so the icon and text stay on
            // screen without being emitted again.
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-214606135`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -214606135,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(
            composer,
            "C127@7730L11,127@7680L79:PropiedadDetallePanel.kt#gejmcx"
        )
        // This block takes only a Composer, so it uses mask 3. changed = 2 gives 2 != 2, which is
        // false and allows a skip, while changed = 0 or 3 makes the body run.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -214606135,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadDetallePanelKt.lambda\$-214606135.<anonymous> (PropiedadDetallePanel.kt:127)"
                )
            }
            // "Cerrar" labels the close icon for accessibility, since no text accompanies it. Its
            // fourth argument is the tint, read from AppTheme while composing.
            AppIcon_ww6aTOc(
                AppIcons.close,
                "Cerrar",
                null,
                AppTheme.colorScheme(composer, 6).onSurfaceVariant,
                composer,
                48,
                4
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>
}
