/*
 * Holds constant composable lambdas for the partial-return panel: two option labels, two preview
 * wrappers and the content of the "Devolver" button. Each preview wrapper draws an AppSurface in
 * the theme background color. Its content is a lazily built lambda that renders
 * DevolucionParcialPanel at full size with sample state.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Lambdas composables constantes del panel de devolución. */
@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsDevolucionParcialPanel {
    /** Texto de la opción que reingresa a stock. */
    @JvmField
    val `lambda_945332242`: @Composable () -> Unit = {
        AppText(text = "Reingresa a stock")
    }

    /** Texto de la opción que no reingresa a stock. */
    @JvmField
    val `lambda_746734043`: @Composable () -> Unit = {
        AppText(text = "No reingresa")
    }

    /**
     * Built on first read, without synchronization, and reused afterwards; lambda_1142510581 reads
     * it only when its own body runs.
     */
    internal val `lambda_1311226774` by lazy(LazyThreadSafetyMode.NONE) {
        // Marking the lambda expression composable gives the lazy value a type that AppSurface
        // accepts as content.
        @Composable
        {
            // formEjemplo() runs again each time this lambda recomposes. DevolucionCallbacks()
            // uses its default arguments.
            DevolucionParcialPanel(
                state = formEjemplo(),
                callbacks = DevolucionCallbacks(),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }

    /**
     * Preview completo del formulario.
     *
     * Archivo: ComposableSingletonsDevolucionParcialPanel.kt
     */
    @JvmField
    val `lambda_1142510581`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda_1311226774`,
        )
    }

    /**
     * Preview completo del formulario.
     *
     * Archivo: ComposableSingletonsDevolucionParcialPanel.kt
     */
    @JvmField
    @Suppress("ktlint:standard:property-naming")
    val `lambda_152319486`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda1524878109`,
        )
    }

    /**
     * Being private, it is read only inside this object, here by lambda_152319486. That read
     * happens in a lambda body, so declaring it later than its reader causes no initialization
     * problem.
     */
    private val `lambda1524878109` by lazy(LazyThreadSafetyMode.NONE) {
        @Composable
        {
            DevolucionParcialPanel(
                state = formEjemplo(),
                callbacks = DevolucionCallbacks(),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }

    /** Contenido del botón "Devolver": icono, separación y texto. */
    internal val `lambda1133763364`: @Composable RowScope.() -> Unit = @Composable {
        // No content description is given because the adjacent "Devolver" text names the action.
        AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(size = 16.dp))
        // This puts a 6 dp gap between the 16 dp icon and the label.
        Spacer(modifier = Modifier.width(width = 6.dp))
        AppText(text = "Devolver", fontWeight = FontWeight.SemiBold)
    }
}
