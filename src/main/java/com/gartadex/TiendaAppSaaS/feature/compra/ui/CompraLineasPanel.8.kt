package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlinx.datetime.LocalDate

// Closes the date picker and stores the chosen date in the edit form.
private fun editarLineaDialogFechaElegida(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    eligiendoFecha: MutableState<Boolean>,
    fecha: LocalDate
) {
    eligiendoFecha.value = false
    // The form keeps the date as text. LocalDate.toString yields ISO yyyy-MM-dd.
    update { it.copy(fechaVencimiento = fecha.toString()) }
}

@Composable
private fun compraDesgloseBotonCancelar(onCerrar: () -> Unit, bloqueado: Boolean) {
    // Cancel is disabled while the panel is busy, so the panel cannot be closed during completion.
    AppTextButton(onCerrar, enabled = !bloqueado) {
        AppText("Cancelar")
    }
}

// Completes the purchase; shows a spinner while the panel is busy.
@Composable
private fun compraDesgloseBotonCompletar(
    onCompletar: () -> Unit,
    puedeCompletar: Boolean,
    bloqueado: Boolean,
    cs: ColorScheme,
    titulo: String,
    count: Int
) {
    // Only puedeCompletar decides whether the button is enabled. bloqueado just swaps the check
    // icon for a spinner.
    AppButton(onCompletar, enabled = puedeCompletar) {
        if (bloqueado) {
            AppCircularProgressIndicator(
                Modifier.size(16.dp),
                cs.onPrimary,
                Dimens.ProgressStroke
            )
        } else {
            AppIcon(AppIcons.CheckCircle, null, Modifier.size(Dimens.SmallIconSize))
        }
        Spacer(Modifier.width(6.dp))
        // The plural "s" is added for any count other than one, so 1 gives "(1 línea)" while 0 or
        // 3 give "(0 líneas)" and "(3 líneas)".
        AppText("$titulo ($count l\u00ednea${if (count != 1) "s" else ""})")
    }
}
