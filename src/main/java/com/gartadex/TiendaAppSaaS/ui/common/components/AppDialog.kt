/*
 * Wraps content in a Compose Dialog on a rounded Surface using theme colours. The platform default
 * width is turned off, so the modifier chain alone sets the width. The two dismiss flags are
 * passed straight to DialogProperties.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

@Composable
fun AppDialog(
    onDismissRequest: () -> Unit = {},
    modifier: Modifier = Modifier,
    maxWidth: Dp = Dimens.dialogWidth,
    dismissOnClickOutside: Boolean = true,
    dismissOnBackPress: Boolean = true,
    content: @Composable () -> Unit,
) {
    // With the default empty onDismissRequest, back presses and outside taps do nothing, even when
    // the flags allow them.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Padding comes first, so the margin surrounds the box. The box then fills the remaining
        // width, capped at maxWidth.
        Surface(
            modifier = modifier
                .padding(Dimens.spaceExtraLarge)
                .widthIn(max = maxWidth)
                .fillMaxWidth(),
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            content = content,
        )
    }
}
