/*
 * Holds one shared content block for the property table, a plain "Todas" text label. It is created
 * once through composableLambdaInstance, so every use reuses the same instance. It checks its
 * changed flags against mask 3, runs only when required and otherwise skips to the end of its
 * group, with trace events around the text while tracing is active.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText_ryoPdCg

internal object ComposableSingletonsPropiedadesTablaKt {
    internal val `lambda$690716352`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        690716352,
        false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C53@2716L16:PropiedadesTabla.kt#gejmcx")
        // changed = 2 allows a skip, while 0 or 3 makes the label be emitted again.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    690716352,
                    changed,
                    -1,
                    "com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.ComposableSingletons\$PropiedadesTablaKt.lambda\$690716352.<anonymous> (PropiedadesTabla.kt:53)"
                )
            }
            AppText_ryoPdCg(
                "Todas",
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
    } as Function2<Composer, Int, Unit>
}
