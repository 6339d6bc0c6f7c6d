package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Drop-zone contents of the file-selection step: the title and hint texts
// with their buttons, and the secondary prompt with its actions.
@Composable
private fun ColumnScope.ZonaTextos(
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme,
    vm: ImportacionCatalogoViewModel,
    state: ImportacionCatalogoUiState,
) {
    AppText(
        "Arrastra tu Excel o CSV a esta ventana",
        style = ty.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = cs.onSurface,
    )
    // The max width keeps the centered hint wrapping at 460 dp instead of stretching across a wide
    // window.
    AppText(
        "Sirve nuestra plantilla o cualquier archivo de otro sistema. " +
            "En el paso siguiente indicas qué columna es cada dato.",
        style = ty.bodyMedium,
        color = cs.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.widthIn(max = 460.dp),
    )
    Spacer(Modifier.height(Dimens.spaceSmall))
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both template downloads are disabled while state.leyendo is true, so neither can be
        // started while a file is being read.
        AppButton(vm::descargarPlantilla, enabled = !state.leyendo) { AppText("Descargar plantilla Excel") }
        AppTextButton(vm::descargarPlantillaCsv, enabled = !state.leyendo) { AppText("Descargar plantilla CSV") }
    }
    // These size and row limits are only shown as text; nothing in this composable checks them.
    AppText(
        "Archivos .xlsx o .csv de hasta 10 MB y 5000 productos",
        style = ty.labelMedium,
        color = cs.onSurfaceVariant.copy(alpha = 0.8f),
    )
}

/**
 * Secondary prompt row: a new file can be dropped here or chosen with the picker, or the import
 * closed.
 */
@Composable
private fun ColumnScope.ZonaAcciones(
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme,
    vm: ImportacionCatalogoViewModel,
    state: ImportacionCatalogoUiState,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText("Arrastra otro archivo aquí o", style = ty.bodyMedium, color = cs.onSurfaceVariant)
        AppOutlinedButton(vm::elegirArchivo, enabled = !state.leyendo) { AppText("Elegir archivo") }
        // Cancel is gated on the same flag as the picker, so the import cannot be closed while a
        // file is being read.
        AppTextButton(vm::cerrarImportacion, enabled = !state.leyendo) { AppText("Cancelar") }
    }
}
