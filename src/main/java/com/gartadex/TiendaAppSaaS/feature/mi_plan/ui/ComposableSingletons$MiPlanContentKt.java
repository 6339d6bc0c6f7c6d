/*
 * Builds two composable lambdas once, in static fields, each drawing one fixed label through
 * AppText: "Reintentar" and "Cargar más". Each takes a RowScope receiver plus the composer and
 * change flags. Each is handed out by a getter that returns the same static instance every time. A
 * body runs only when shouldExecute allows it, wraps the drawing in trace events while tracing is
 * on, and otherwise skips to its group end so the earlier label stays.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimitivesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Composable lambdas shared by MiPlanContent.kt: the "Reintentar" and "Cargar más" button texts.
 */
public final class ComposableSingletons$MiPlanContentKt {
    /**
     * Shared instance through which callers reach the getters; the lambdas are held in static
     * fields, not per instance.
     */
    @org.jetbrains.annotations.NotNull()
    public static final ComposableSingletons$MiPlanContentKt INSTANCE = new ComposableSingletons$MiPlanContentKt();

    public ComposableSingletons$MiPlanContentKt() {
        super();
    }

    /**
     * Built once at class load. Its key equals the FunctionKeyMeta key of textoReintentarContent,
     * linking the lambda to that body.
     */
    @org.jetbrains.annotations.NotNull()
    private static kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> textoReintentar = (Function3) ComposableLambdaKt.composableLambdaInstance(-1645988755,
            false, (Function3<RowScope, Composer, Integer, Unit>) ($this$AppTextButton, $composer, $changed) -> textoReintentarContent($this$AppTextButton, $composer, $changed));

    /**
     * Same construction as textoReintentar, keyed to textoCargarMasContent.
     */
    @org.jetbrains.annotations.NotNull()
    private static kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> textoCargarMas = (Function3) ComposableLambdaKt.composableLambdaInstance(1160947449,
            false, (Function3<RowScope, Composer, Integer, Unit>) ($this$AppTextButton, $composer, $changed) -> textoCargarMasContent($this$AppTextButton, $composer, $changed));

    /**
     * Returns the one static lambda on every call, never a new one.
     */
    @org.jetbrains.annotations.NotNull()
    public final kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> getLambda$_1645988755$TiendaAppSaaSDesktop_shared() {
        return textoReintentar;
    }

    @androidx.compose.runtime.Composable()
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = -1645988755, startOffset = 30103, endOffset = 30128)
    private static final Unit textoReintentarContent(androidx.compose.foundation.layout.RowScope $this$AppTextButton, androidx.compose.runtime.Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C528@30105L21:MiPlanContent.kt#m5djrk");
        // When shouldExecute returns false, skipToGroupEnd below keeps the label drawn last time
        // instead of drawing it again.
        if ($composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1645988755, $changed, -1,
                        "com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.ComposableSingletons$MiPlanContentKt.lambda$-1645988755.<anonymous> (MiPlanContent.kt:528)");
            }
            // Fixed label. The remaining arguments are passed as 0, 0L or null, with the composer
            // and the two trailing ints as written.
            AppPrimitivesKt.AppText_ryoPdCg("Reintentar", null, 0L, null, null, 0, 0, null, null, 0, $composer, 6, 1022);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @org.jetbrains.annotations.NotNull()
    public final kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> getLambda$1160947449$TiendaAppSaaSDesktop_shared() {
        return textoCargarMas;
    }

    @androidx.compose.runtime.Composable()
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 1160947449, startOffset = 22569, endOffset = 22594)
    private static final Unit textoCargarMasContent(androidx.compose.foundation.layout.RowScope $this$AppTextButton, androidx.compose.runtime.Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C396@22571L21:MiPlanContent.kt#m5djrk");
        // Same structure as textoReintentarContent; only the trace key and the label differ.
        if ($composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1160947449, $changed, -1,
                        "com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.ComposableSingletons$MiPlanContentKt.lambda$1160947449.<anonymous> (MiPlanContent.kt:396)");
            }
            AppPrimitivesKt.AppText_ryoPdCg("Cargar m\u00e1s", null, 0L, null, null, 0, 0, null, null, 0, $composer, 6,
                    1022);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
