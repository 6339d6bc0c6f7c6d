/*
 * Supplies five fixed content blocks for the property form panel: the labels "Reintentar",
 * "Cancelar" (twice, as separate instances) and "Guardar", and a small add icon described as
 * "Agregar opción". Each is built once with composableLambdaInstance and stored in a field, so
 * every composition and every caller reuse the same object instead of allocating a new lambda. All
 * five take a RowScope receiver they never use. Each compares its changed flags against mask 17 to
 * decide whether to run or skip to the end of its group. Each wraps its output in trace events
 * only while a trace is in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon_ww6aTOc
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText_ryoPdCg

internal object ComposableSingletonsPropiedadFormPanelKt {
    /**
     * Label content for the retry action. Its key equals the number in the field name, so each
     * block here has a distinct group key.
     */
    internal val `lambda$2034006466`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        2034006466,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C93@5082L21:PropiedadFormPanel.kt#gejmcx")
        // Example: changed = 16 leaves (changed and 17) equal to 16 with bit 0 clear, so the
        // previous output can be reused. With bit 0 set, as in 17, the label is emitted again.
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                // Both the trace start and the trace end depend on isTraceInProgress, so no trace
                // event is opened or closed while tracing is off.
                traceEventStart(
                    2034006466,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadFormPanelKt.lambda\$2034006466.<anonymous> (PropiedadFormPanel.kt:93)"
                )
            }
            AppText_ryoPdCg(
                "Reintentar",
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
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * First "Cancelar" label. The block at key -1968145582 shows the same text but is a separate
     * instance with its own group key.
     */
    internal val `lambda$221699786`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        221699786,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C157@10808L19:PropiedadFormPanel.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    221699786,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadFormPanelKt.lambda\$221699786.<anonymous> (PropiedadFormPanel.kt:157)"
                )
            }
            AppText_ryoPdCg(
                "Cancelar",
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
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Icon-only content for adding an option. Unlike the blocks beside it, it emits no text, so it
     * passes a content description.
     */
    internal val `lambda$-908916731`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -908916731,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C274@17557L76:PropiedadFormPanel.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -908916731,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadFormPanelKt.lambda\$-908916731.<anonymous> (PropiedadFormPanel.kt:274)"
                )
            }
            // smallIconSize bounds the icon. 0L fills the fourth argument, which the close icon in
            // the detail panel fills with a theme color.
            AppIcon_ww6aTOc(
                AppIcons.add,
                "Agregar opción",
                Modifier.size(Dimens.smallIconSize),
                0L,
                composer,
                48,
                8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Second "Cancelar" label, distinct from the one at key 221699786. It follows the same skip
     * and trace sequence.
     */
    internal val `lambda$-1968145582`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1968145582,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C352@22422L19:PropiedadFormPanel.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1968145582,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadFormPanelKt.lambda\$-1968145582.<anonymous> (PropiedadFormPanel.kt:352)"
                )
            }
            AppText_ryoPdCg(
                "Cancelar",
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
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Save label. It takes no state, so any enabled or loading look of the surrounding button must
     * come from the code that receives this content.
     */
    internal val `lambda$292764258`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        292764258,
        false
    ) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C353@22526L18:PropiedadFormPanel.kt#gejmcx")
        if (composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    292764258,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadFormPanelKt.lambda\$292764258.<anonymous> (PropiedadFormPanel.kt:353)"
                )
            }
            AppText_ryoPdCg(
                "Guardar",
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
            composer.skipToGroupEnd()
        }
    } as Function3<RowScope, Composer, Int, Unit>
}
