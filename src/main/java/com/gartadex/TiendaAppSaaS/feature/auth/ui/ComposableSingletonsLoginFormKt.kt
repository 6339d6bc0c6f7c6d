/*
 * Holds fixed composable lambdas as values on one object, so the same instance can be reused on
 * every recomposition. They cover two tab labels, two link labels, two icons, an "@" glyph and
 * three login forms built with a default LoginUiState. None of them reads state or parameters, so
 * each one always draws the same thing.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletonsLoginFormKt {
    internal val accountTabLabel: @Composable () -> Unit = @Composable {
        // Both tab labels use a Box of height Dimens.controlHeight with centered content, so the
        // two tabs line up at the same height; only the account label uses SemiBold.
        Box(
            Modifier.height(Dimens.controlHeight),
            contentAlignment = Alignment.Center
        ) {
            AppText(
                "Cuenta",
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.labelLarge
            )
        }
    }
    internal val employeeTabLabel: @Composable () -> Unit = @Composable {
        Box(
            Modifier.height(Dimens.controlHeight),
            contentAlignment = Alignment.Center
        ) {
            AppText("Empleado", style = AppTheme.typography.labelLarge)
        }
    }
    // Preview-style login forms with a default state and no-op callbacks
    internal val loginFormPreviewSecond: @Composable () -> Unit = @Composable {
        // Each of the four callbacks is an empty lambda, so any interaction in this form has no
        // effect; the three form values here are identical.
        LoginForm(
            LoginUiState(),
            {  },
            {  },
            {  },
            {  }
        )
    }
    internal val loginFormPreviewThird: @Composable () -> Unit = @Composable {
        LoginForm(
            LoginUiState(),
            {  },
            {  },
            {  },
            {  }
        )
    }
    /**
     * The RowScope receiver means this label can only be called where a RowScope is in scope, such
     * as a Row-based content slot.
     */
    internal val forgotPasswordLabel: @Composable RowScope.() -> Unit = @Composable {
        AppText("Olvidé mi contraseña")
    }
    internal val registerCompanyLabel: @Composable RowScope.() -> Unit = @Composable {
        AppText("Registrar empresa")
    }
    /**
     * A null contentDescription makes accessibility services skip this icon.
     */
    internal val personIcon: @Composable () -> Unit = @Composable {
        AppIcon(imageVector = AppIcons.Person, contentDescription = null)
    }
    internal val lockIcon: @Composable () -> Unit = @Composable {
        AppIcon(
            imageVector = AppIcons.Lock,
            contentDescription = null
        )
    }
    /**
     * Draws "@" as text, not as an icon.
     */
    internal val atSymbol: @Composable () -> Unit = @Composable {
        AppText("@")
    }
    internal val loginFormPreview: @Composable () -> Unit = @Composable {
        LoginForm(
            LoginUiState(),
            {  },
            {  },
            {  },
            {  }
        )
    }
}
