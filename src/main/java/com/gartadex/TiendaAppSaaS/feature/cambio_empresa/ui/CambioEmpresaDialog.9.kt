package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Small composable pieces used by the password, confirmation and waiting steps of the
// company-switch dialog.
@Composable
private fun RowScope.BotonEntrar(
    enviando: Boolean,
    cs: ColorScheme,
) {
    // The spinner shows only while enviando is true; the "Entrar" label always stays, so the
    // content widens during a send.
    if (enviando) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(Dimens.smallIconSize),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        // The gap exists only alongside the spinner.
        Spacer(Modifier.width(Dimens.spaceMedium))
    }
    AppText(text = "Entrar")

}

@Composable
private fun PasoContrasenaBotonVisibilidad(
    enviando: Boolean,
    visible: MutableState<Boolean>,
) {
    // Tapping flips the shared visible state, and the button is disabled while enviando is true,
    // so visibility cannot change during a submit.
    AppIconButton(
        onClick = { visible.value = !visible.value },
        enabled = !enviando,
        content = {
            AppIcon(
                imageVector = if (visible.value) AppIcons.visibilityOff else AppIcons.visibility,
                contentDescription = if (visible.value) "Ocultar contraseña" else "Mostrar contraseña",
            )
        },
    )
}

@Composable
private fun RowScope.ConfirmarTexto(titulo: String) {
    AppText(text = titulo)

}

@Composable
private fun RowScope.EsperandoTexto(esperandoEscrituras: Boolean) {
    // The label reads "Cancelar cambio" only when esperandoEscrituras is true, otherwise
    // "Cancelar".
    AppText(text = if (esperandoEscrituras) "Cancelar cambio" else "Cancelar")

}
