/*
 * Holds fixed composable lambdas that each render one Spanish label through AppText in a RowScope,
 * so the same instances can be passed as row content instead of a new lambda being built on each
 * use.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Suppress("ComposeComposableUseCasing", "KotlinRedundantDiagnosticSuppression")
internal object ComposableSingletonsUsuarioNotificacionesScreen {
    /**
     * No lambda here takes parameters or captures state, so one stored instance of each can be
     * reused.
     */
    internal val lambda382982353: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

    internal val lambda1373193491: @Composable RowScope.() -> Unit = { AppText("Activar todas") }

    internal val lambda956054058: @Composable RowScope.() -> Unit = { AppText("Apagar todas") }

    internal val lambda92347486: @Composable RowScope.() -> Unit = { AppText("Seguir editando") }

    internal val lambda1174808242: @Composable RowScope.() -> Unit = { AppText("Descartar") }
}
