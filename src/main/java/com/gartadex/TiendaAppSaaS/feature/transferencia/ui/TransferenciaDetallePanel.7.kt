package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Icon and submit button content used by the metadata editing dialog.

@Composable
private fun editarMetadatosDialogIconContent(cs: ColorScheme) {
    AppIcon(AppIcons.notes, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * The RowScope receiver means this can only be called inside a Row-scoped content slot, such as a
 * button's content lambda.
 */
@Composable
private fun RowScope.editarMetadatosDialogSubmitContent(state: EditarMetadatosState, cs: ColorScheme) {
    // While a save is in flight, a spinner replaces the "Guardar" label, so the button shows
    // progress instead of text.
    if (state.isSubmitting) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
    } else {
        AppText("Guardar")
    }
}
