package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

private const val Cuadro = 12

private val FondoAjedrezClaro = Color(0xFFF2F2F2)

private val FondoAjedrezOscuro = Color(0xFFDADADA)

@Composable
private fun DialogoEscribirTexto(dialogo: DialogoTexto, onCambio: (String) -> Unit, onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    val foco = remember { FocusRequester() }
    Dialog(onDismissRequest = onCancelar) {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), horizontalAlignment = Alignment.Start) {
            AppText(texto = if (dialogo.id == null) "Agregar texto" else "Corregir texto", color = AppTheme.colorScheme.onSurface, estilo = AppTheme.typography.titleLarge)
            AppTextField(value = dialogo.borrador, onValueChange = onCambio, modifier = Modifier.fillMaxWidth().focusRequester(foco), placeholder = "Por ejemplo, Oferta Q25", minLines = 2, maxLines = 5)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.Top) {
                AppTextButton(onClick = onCancelar) {
                    AppText(texto = "Cancelar")
                }
                AppButton(onClick = onConfirmar) {
                    AppText(texto = if (dialogo.id == null) "Listo" else "Guardar")
                }
            }
        }
    }
}

// Fondo de damero que deja ver las zonas transparentes de la imagen.
@Composable
private fun Damero(modifier: Modifier) {
    Canvas(modifier = modifier) {
        // Converted on every draw, so the square size follows the screen density.
        val tamano = Cuadro.dp.toPx()
        // The light colour fills the whole canvas first, so only the dark squares need drawing.
        drawRect(color = FondoAjedrezClaro)
        var y = 0f
        var fila = 0
        while (y < size.height) {
            // Odd rows start one square in, so dark squares alternate between rows; at 12 dp and
            // density 2, even rows get dark squares at x = 0, 48, 96 px and odd rows at 24, 72 px.
            var x = if (fila % 2 == 0) 0f else tamano
            while (x < size.width) {
                drawRect(color = FondoAjedrezOscuro, topLeft = Offset(x, y), size = Size(tamano, tamano))
                // Steps two squares to skip over the light square between dark ones.
                x += tamano * 2f
            }
            y += tamano
            fila += 1
        }
    }
}

/**
 * Replaces only the text, keeping every other field of the layer.
 */
private fun confirmarTextoCopia(texto: String): (CapaTexto) -> CapaTexto = { it.copy(texto = texto) }

/**
 * A null id means a new text is being added; otherwise an existing one is being edited.
 */
data class DialogoTexto(val id: String?, val borrador: String)
