/*
 * Builds four composable lambdas once, in static fields, and hands each out through a getter:
 * three preview bodies for FacturaPendienteBanner and the "Ver" label, which takes a RowScope
 * receiver. Each preview passes a sample from FacturaPendienteBannerKt (samplePorPagar twice,
 * sampleVencidas once), two empty callbacks from rememberNoOp and null as the fourth argument.
 * Every body runs only when the composer's shouldExecute allows it. It brackets its work in trace
 * events while tracing is on, and otherwise skips to the end of its group so the earlier output
 * stays.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientes;
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimitivesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Composable lambdas shared by FacturaPendienteBanner.kt: the "Ver" button text and the banner previews.
 */
public final class ComposableSingletons$FacturaPendienteBannerKt {
    /**
     * Single shared instance. The lambdas live in static fields, so callers reach them through
     * this object's getters rather than through per-instance state.
     */
    @org.jetbrains.annotations.NotNull()
    public static final ComposableSingletons$FacturaPendienteBannerKt INSTANCE = new ComposableSingletons$FacturaPendienteBannerKt();

    public ComposableSingletons$FacturaPendienteBannerKt() {
        super();
    }

    /**
     * Created once when the class loads. The key given to composableLambdaInstance is the same
     * number as the FunctionKeyMeta key of previewPorPagarBisContent, which ties this lambda to
     * that body. The other two preview fields follow the same pattern with their own keys.
     */
    @org.jetbrains.annotations.NotNull()
    private static kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> previewPorPagarBis = (Function2) ComposableLambdaKt.composableLambdaInstance(-698659683,
            false, (Function2<Composer, Integer, Unit>) ($composer, $changed) -> previewPorPagarBisContent($composer, $changed));

    @org.jetbrains.annotations.NotNull()
    private static kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> previewPorPagar = (Function2) ComposableLambdaKt.composableLambdaInstance(1708292842,
            false, (Function2<Composer, Integer, Unit>) ($composer, $changed) -> previewPorPagarContent($composer, $changed));

    @org.jetbrains.annotations.NotNull()
    private static kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> previewVencidas = (Function2) ComposableLambdaKt.composableLambdaInstance(447463867,
            false, (Function2<Composer, Integer, Unit>) ($composer, $changed) -> previewVencidasContent($composer, $changed));

    /**
     * Unlike the preview fields this is a Function3: it receives a RowScope first, then the
     * composer and the change flags.
     */
    @org.jetbrains.annotations.NotNull()
    private static kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> textoVer = (Function3) ComposableLambdaKt.composableLambdaInstance(-149149128,
            false, (Function3<RowScope, Composer, Integer, Unit>) ($this$AppTextButton, $composer, $changed) -> textoVerContent($this$AppTextButton, $composer, $changed));

    /**
     * Returns the same static lambda object on every call. No body or getter ever rebuilds it.
     */
    @org.jetbrains.annotations.NotNull()
    public final kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> getLambda$_698659683$TiendaAppSaaSDesktop_shared() {
        return previewPorPagarBis;
    }

    @androidx.compose.runtime.Composable()
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = -698659683, startOffset = 8097, endOffset = 8170)
    private static final Unit previewPorPagarBisContent(androidx.compose.runtime.Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C168@8150L2,168@8165L2,168@8103L65:FacturaPendienteBanner.kt#m5djrk");
        // shouldExecute decides from the $changed flags whether this body must run. When it
        // returns false, the else branch skips the group and the banner drawn last time is kept.
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-698659683, $changed, -1,
                        "com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.ComposableSingletons$FacturaPendienteBannerKt.lambda$-698659683.<anonymous> (FacturaPendienteBanner.kt:168)");
            }
            // previewPorPagarBis and previewPorPagar use this same sample and identical arguments,
            // so the two previews draw the same banner and differ only in their keys.
            FacturasPendientes pendientes = FacturaPendienteBannerKt.samplePorPagar;
            // The two callbacks come from separate remember calls, which the composer matches by
            // call position. These lines must therefore keep their order from one composition to
            // the next; each yields an empty lambda kept across recompositions.
            Function0<Unit> primerCallback = rememberNoOp($composer, -1397055489);
            Function0<Unit> segundoCallback = rememberNoOp($composer, -1397055009);
            // Passes null for the fourth parameter and the trailing ints as written, with
            // FacturasPendientes.$stable merged into the flag word.
            FacturaPendienteBannerKt.FacturaPendienteBanner(pendientes, primerCallback, segundoCallback, null, $composer,
                    0x1b0 | FacturasPendientes.$stable, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @org.jetbrains.annotations.NotNull()
    public final kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> getLambda$1708292842$TiendaAppSaaSDesktop_shared() {
        return previewPorPagar;
    }

    @androidx.compose.runtime.Composable()
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 1708292842, startOffset = 7758, endOffset = 7831)
    private static final Unit previewPorPagarContent(androidx.compose.runtime.Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C156@7811L2,156@7826L2,156@7764L65:FacturaPendienteBanner.kt#m5djrk");
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1708292842, $changed, -1,
                        "com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.ComposableSingletons$FacturaPendienteBannerKt.lambda$1708292842.<anonymous> (FacturaPendienteBanner.kt:156)");
            }
            FacturasPendientes pendientes = FacturaPendienteBannerKt.samplePorPagar;
            Function0<Unit> primerCallback = rememberNoOp($composer, 991915788);
            Function0<Unit> segundoCallback = rememberNoOp($composer, 991916268);
            FacturaPendienteBannerKt.FacturaPendienteBanner(pendientes, primerCallback, segundoCallback, null, $composer,
                    0x1b0 | FacturasPendientes.$stable, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @org.jetbrains.annotations.NotNull()
    public final kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> getLambda$447463867$TiendaAppSaaSDesktop_shared() {
        return previewVencidas;
    }

    @androidx.compose.runtime.Composable()
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 447463867, startOffset = 7921, endOffset = 7994)
    private static final Unit previewVencidasContent(androidx.compose.runtime.Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C162@7974L2,162@7989L2,162@7927L65:FacturaPendienteBanner.kt#m5djrk");
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(447463867, $changed, -1,
                        "com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.ComposableSingletons$FacturaPendienteBannerKt.lambda$447463867.<anonymous> (FacturaPendienteBanner.kt:162)");
            }
            // Only this preview uses sampleVencidas; the rest of the body matches the other two
            // previews.
            FacturasPendientes pendientes = FacturaPendienteBannerKt.sampleVencidas;
            Function0<Unit> primerCallback = rememberNoOp($composer, 516048285);
            Function0<Unit> segundoCallback = rememberNoOp($composer, 516048765);
            FacturaPendienteBannerKt.FacturaPendienteBanner(pendientes, primerCallback, segundoCallback, null, $composer,
                    0x1b0 | FacturasPendientes.$stable, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @org.jetbrains.annotations.NotNull()
    public final kotlin.jvm.functions.Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, java.lang.Integer, kotlin.Unit> getLambda$_149149128$TiendaAppSaaSDesktop_shared() {
        return textoVer;
    }

    @androidx.compose.runtime.Composable()
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = -149149128, startOffset = 6550, endOffset = 6568)
    private static final Unit textoVerContent(androidx.compose.foundation.layout.RowScope $this$AppTextButton, androidx.compose.runtime.Composer $composer, int $changed) {
        ComposerKt.sourceInformation($composer, "C120@6552L14:FacturaPendienteBanner.kt#m5djrk");
        if ($composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-149149128, $changed, -1,
                        "com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.ComposableSingletons$FacturaPendienteBannerKt.lambda$-149149128.<anonymous> (FacturaPendienteBanner.kt:120)");
            }
            // Draws the fixed label "Ver" through AppText, passing 0, 0L or null for the optional
            // arguments and the composer with the two trailing ints as written.
            AppPrimitivesKt.AppText_ryoPdCg("Ver", null, 0L, null, null, 0, 0, null, null, 0, $composer, 6, 1022);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    // remember { {} }: an empty callback kept across recompositions
    @SuppressWarnings("unchecked")
    private static Function0<Unit> rememberNoOp(Composer $composer, int key) {
        // The start and end markers bracket the remember call for source information. The key
        // passed in tells the call sites apart: each preview gives two different keys.
        ComposerKt.sourceInformationMarkerStart($composer, key, "CC(remember):FacturaPendienteBanner.kt#9igjgp");
        Object remembered = $composer.rememberedValue();
        // On the first composition at this position the slot holds Composer.Empty, so a new empty
        // lambda is created and stored. On later passes the stored lambda is returned, and the
        // caller gets the same instance each time.
        if (remembered == Composer.Companion.getEmpty()) {
            Function0<Unit> noOp = () -> Unit.INSTANCE;
            $composer.updateRememberedValue(noOp);
            remembered = noOp;
        }
        ComposerKt.sourceInformationMarkerEnd($composer);
        // The cast is unchecked because the slot stores Object. It holds as long as this slot
        // position is only ever filled by this method.
        return (Function0<Unit>) remembered;
    }
}
