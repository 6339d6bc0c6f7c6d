/*
 * Shows a full-screen loading state: a surface-colored box centers a column holding a
 * primary-colored progress indicator, a gap and a centered message. The preview renders the
 * default message inside the app theme.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator

/**
 * Pantalla de estado cargando.
 */
@Composable
fun LoadingStateView(
    message: String = "Cargando...",
    modifier: Modifier = Modifier
) {
    // The caller's modifier starts the chain, so fillMaxSize, the background and the padding are
    // added after it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(Dimens.spaceExtraLarge),
        contentAlignment = Alignment.Center
    ) {
        // The Column stacks and horizontally centers the indicator and text, while the Box centers
        // that group on the screen.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppCircularProgressIndicator(
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(Dimens.spaceExtraLarge))
            // TextAlign.Center keeps long messages centered when they wrap.
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Preview
@Composable
private fun LoadingStateViewPreview() {
    // The theme supplies the colorScheme and typography that the view reads from MaterialTheme.
    TiendaAppSaaSTheme {
        LoadingStateView()
    }
}
