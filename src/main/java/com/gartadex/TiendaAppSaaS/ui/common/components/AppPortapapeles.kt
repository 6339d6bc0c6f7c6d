package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

import kotlinx.coroutines.delay

/**
 * Limpia un texto pegado dejando un numero crudo. Conserva solo digitos,
 * puntos, comas y el signo menos. Si hay una unica coma, ningun punto y
 * uno o dos digitos tras la coma, la coma se toma como decimal y pasa a
 * punto; en otro caso las comas se eliminan como separadores de miles.
 */
fun limpiarNumeroPegado(texto: String): String {
    // Spaces, currency signs and letters are dropped, so " $1.234 " becomes "1.234". A minus sign
    // is kept wherever it appears.
    val filtrado = texto.trim().filter { it.isDigit() || it == '.' || it == ',' || it == '-' }
    val comas = filtrado.count { it == ',' }
    // Una sola coma, sin punto y con 1 o 2 digitos detras -> coma decimal.
    val comaDecimal = comas == 1 && !filtrado.contains('.') && filtrado.substringAfter(',').length in 1..2
    return if (comaDecimal) filtrado.replace(',', '.') else filtrado.replace(",", "")
}

/**
 * Acciones de copiar y pegar. Copiar lleva [texto] al portapapeles (durante
 * 1,5 s el boton muestra un icono de confirmacion y "Copiado"; se deshabilita
 * si [texto] esta en blanco); pegar vuelca el contenido tal cual a [onPegar].
 */
@Composable
fun AppAccionesPortapapeles(
    texto: String,
    onPegar: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val portapapeles = LocalClipboardManager.current
    var copiado by remember { mutableStateOf(false) }
    // Keyed on copiado, so setting it to false ends the effect. A second tap while it is already
    // true does not restart the 1.5 s.
    LaunchedEffect(copiado) {
        if (copiado) {
            delay(1500)
            copiado = false
        }
    }
    val cs = AppTheme.colorScheme
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppTextButton(
            onClick = {
                portapapeles.setText(AnnotatedString(texto))
                copiado = true
            },
            enabled = enabled && texto.isNotBlank(),
        ) {
            // The AppText label beside the icon already describes the button.
            AppIcon(
                imageVector = if (copiado) AppIcons.checkCircle else AppIcons.contentCopy,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
            )
            Spacer(Modifier.width(Dimens.spaceSmall))
            AppText(if (copiado) "Copiado" else "Copiar")
        }
        AppTextButton(
            onClick = { portapapeles.getText()?.text?.let(onPegar) },
            enabled = enabled,
        ) {
            AppIcon(
                imageVector = AppIcons.contentPaste,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary,
            )
            Spacer(Modifier.width(Dimens.spaceSmall))
            AppText("Pegar")
        }
    }
}
