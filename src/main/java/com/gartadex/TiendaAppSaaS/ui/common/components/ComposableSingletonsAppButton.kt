/*
 * Holds ready-made composable lambdas that lay out the app's button variants for display. Label
 * lambdas run in a RowScope and supply only a Text, so each button decides its own row layout. The
 * two column lambdas place four buttons with the same padding and spacing, and every onClick is a
 * no-op. surfaceWithButtons passes the second column to a Surface as its content.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// Shared composable content that showcases the button variants in AppButton.kt
internal val loginLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Iniciar Sesión")
}

internal val syncLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Sincronizar")
}

internal val cancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Cancelar")
}

/**
 * Stacks the filled, outlined and text buttons, then a filled one built with enabled = false.
 */
internal val buttonsColumn: @Composable (() -> Unit) = @Composable {
    Column(
        modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        AppButton(
            onClick = { },
            content = loginLabel
        )
        AppOutlinedButton(
            onClick = { },
            content = syncLabel
        )
        AppTextButton(
            onClick = { },
            content = cancelLabel
        )
        // accessLabel is declared further down, but this lambda reads it only when it composes,
        // after all the file's properties are initialised.
        AppButton(
            onClick = { },
            enabled = false,
            content = accessLabel
        )
    }
}

internal val accessLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Acceder")
}

/**
 * Same layout as buttonsColumn; only the last button differs, built with isDanger = true instead
 * of enabled = false.
 */
internal val alternateColumn: @Composable (() -> Unit) = @Composable {
    Column(
        modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        AppButton(
            onClick = { },
            content = loginLabelAlt
        )
        AppOutlinedButton(
            onClick = { },
            content = syncLabelAlt
        )
        AppTextButton(
            onClick = { },
            content = cancelLabelAlt
        )
        AppButton(
            onClick = { },
            isDanger = true,
            content = exitLabel
        )
    }
}

/**
 * Shows the same text as loginLabel but is a separate value, as are syncLabelAlt and
 * cancelLabelAlt.
 */
internal val loginLabelAlt: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Iniciar Sesión")
}

internal val syncLabelAlt: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Sincronizar")
}

internal val cancelLabelAlt: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Cancelar")
}

internal val exitLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Salir")
}

internal val surfaceWithButtons: @Composable (() -> Unit) = @Composable {
    Surface(content = alternateColumn)
}
