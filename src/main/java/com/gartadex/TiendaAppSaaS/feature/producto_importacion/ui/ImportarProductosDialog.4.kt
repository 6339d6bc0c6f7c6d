package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Footer row of the import dialog: status text, the reading or error indicator and the buttons.
@Composable
private fun Pie(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel) {
    val cs = AppTheme.colorScheme
    val r = state.resumen
    // A missing summary counts as 0, so it never exceeds the 5000 limit. The same flag blocks both
    // the message and the Import button.
    val excede = (r?.importables ?: 0) > 5000

    // Mensaje de estado según el paso; `esError` decide el icono y el color del mensaje.
    val (mensaje, esError) = when (state.paso) {
        PasoImportacion.ARCHIVO -> (if (state.hayArchivo) "" else "Elige un archivo para continuar.") to false
        PasoImportacion.COLUMNAS -> if (state.faltanRequeridos.isNotEmpty())
            "Elige la columna de ${state.faltanRequeridos.joinToString(" y ") { it.etiqueta }}." to true
        else "" to false
        PasoImportacion.REVISION, PasoImportacion.IMPORTAR -> when {
            r == null -> "" to false
            excede -> "Son ${r.importables} productos: el máximo por importación es 5000. Divide el archivo." to true
            else -> buildString {
                // The singular form is used only for exactly 1 item, so 0 reads "0 listas".
                append("${r.importables} ${if (r.importables == 1) "lista" else "listas"} para importar")
                if (r.conError > 0) append(", ${r.conError} con error")
                if (r.conAviso > 0) append(", ${r.conAviso} con aviso")
                append('.')
            } to (r.conError > 0)
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
        if (state.leyendo) {
            // The weight lets the status take the leftover width, which keeps the buttons on the
            // right.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppCircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                AppText(
                    "Leyendo ${state.leyendoNombre.ifBlank { "el archivo" }}…",
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium,
                )
            }
        } else {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (esError) AppIcon(AppIcons.errorOutline, null, tint = cs.dangerRed, modifier = Modifier.size(16.dp))
                AppText(
                    mensaje,
                    color = if (esError) cs.dangerRed else cs.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium,
                )
            }
        }
        if (state.paso != PasoImportacion.ARCHIVO) {
            // Going back is disabled while reading so the step can't change mid-read.
            AppOutlinedButton(onClick = vm::anterior, enabled = !state.leyendo) { Text("Anterior") }
        }
        if (state.paso == PasoImportacion.IMPORTAR) {
            // Only errors block the import. Rows with warnings still count as importable. It also
            // stays off once imported, so a second tap can't repeat the import.
            val habilitado = r != null && !state.importado && r.conError == 0 && r.importables > 0 && !excede
            AppButton(onClick = vm::importar, enabled = habilitado) {
                // With no summary yet, the label shows "Importar 0".
                Text(if (state.importado) "Importado" else "Importar ${r?.importables ?: 0}")
            }
        } else {
            // Next also waits for reading to finish and for a file. On the column step, every
            // required column must be mapped first.
            val habilitado = !state.leyendo && state.hayArchivo &&
                !(state.paso == PasoImportacion.COLUMNAS && state.faltanRequeridos.isNotEmpty())
            AppButton(onClick = vm::siguiente, enabled = habilitado) { Text("Siguiente") }
        }
    }
}
