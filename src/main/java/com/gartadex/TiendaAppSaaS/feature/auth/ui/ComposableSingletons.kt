/*
 * Holds one shared instance each of several composable lambdas used with LogoutDialog. These are
 * button labels drawn with AppText inside a RowScope, plus two bodies that render LogoutDialog
 * itself with no-op callbacks. Each instance is built once by composableLambdaInstance with a
 * fixed integer key and tracked = false. It is then cast to a plain function type that takes a
 * Composer and an Int, with a RowScope receiver for the button slots. Because they live in an
 * object, the same lambda objects are returned on every access.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas for the LogoutDialog buttons and previews.
@Suppress("ktlint:standard:function-naming", "UNCHECKED_CAST")
internal object `ComposableSingletons$LogoutDialogKt` {
    /**
     * Button label; the RowScope receiver is ignored, so the label only supplies content to the
     * row.
     */
    internal val `lambda$1665722684` = composableLambdaInstance(
        key = 1665722684,
        tracked = false,
        block = @Composable { _: RowScope -> AppText(
            text = "Cerrar todas mis sesiones en este dispositivo",
        ) }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$833302357` = composableLambdaInstance(
        key = 833302357,
        tracked = false,
        block = @Composable { _: RowScope -> AppText(
            text = "Cancelar",
        ) }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1404473431` = composableLambdaInstance(
        key = 1404473431,
        tracked = false,
        block = @Composable { _: RowScope -> AppText(
            text = "Salir solo de esta empresa",
        ) }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * No RowScope receiver here, hence the cast to Function2; isProcessing false shows the dialog
     * idle, and the empty callbacks make its buttons do nothing.
     */
    internal val `lambda$-750779436` = composableLambdaInstance(
        key = -750779436,
        tracked = false,
        block = @Composable {
            LogoutDialog(
                isProcessing = false,
                onDismiss = {  },
                onConfirm = {  },
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Holds the same text as key 833302357 but is a separate instance with its own key.
     */
    internal val `lambda$1373330759` = composableLambdaInstance(
        key = 1373330759,
        tracked = false,
        block = @Composable { _: RowScope -> AppText(
            text = "Cancelar",
        ) }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-246942107` = composableLambdaInstance(
        key = -246942107,
        tracked = false,
        block = @Composable { _: RowScope -> AppText(
            text = "Salir",
        ) }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same setup as key -750779436 except showTenantOption is true, so this body renders the
     * dialog with that option enabled.
     */
    internal val `lambda$1074195540` = composableLambdaInstance(
        key = 1074195540,
        tracked = false,
        block = @Composable {
            LogoutDialog(
                isProcessing = false,
                onDismiss = {  },
                onConfirm = {  },
                showTenantOption = true,
            )
        }
    ) as Function2<Composer, Int, Unit>
}
