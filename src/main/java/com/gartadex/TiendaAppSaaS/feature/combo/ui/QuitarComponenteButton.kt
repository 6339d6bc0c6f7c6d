/*
 * Renders a delete icon button for one combo component, which asks the view model to remove that
 * component by its productoId and presentacionId.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

@Composable
internal fun QuitarComponenteButton(
    viewModel: CombosViewModel,
    comp: ComboComponenteForm,
    form: ComboFormState,
    colors: ColorScheme,
) {
    // Disabled while form.isSubmitting is true, so this button sends no removal during a submit.
    AppIconButton(
        onClick = {
            viewModel.quitarComponente(comp.productoId, comp.presentacionId)
        },
        enabled = form.isSubmitting.not(),
    ) {
        // The icon takes the scheme's error color and the fixed small icon size, with "Quitar" as
        // its accessibility description.
        AppIcon(
            icon = AppIcons.deleteOutline,
            contentDescription = "Quitar",
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = colors.error
        )
    }
}
