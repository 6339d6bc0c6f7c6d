package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Content of the confirm button in the purchase action dialog: a spinner while
// submitting, otherwise the confirmation text.
@Composable
private fun RowScope.AccionCompraDialogButtonContent(
    isSubmitting: Boolean,
    destructiva: Boolean,
    cs: ColorScheme,
    confirmarTexto: String
) {
    if (isSubmitting) {
        // Tinted onError when destructiva and onPrimary otherwise, the Material content colors for
        // error and primary surfaces.
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = if (destructiva) cs.onError else cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
    } else {
        // The text is shown only while not submitting, so the spinner and the text never appear
        // together.
        AppText(text = confirmarTexto)
    }
}
