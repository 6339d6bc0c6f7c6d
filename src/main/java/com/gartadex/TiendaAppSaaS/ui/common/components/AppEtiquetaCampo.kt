/*
 * Shows a caller-supplied field label and, for required fields, a bold primary-colored " *" after
 * it.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

@Composable
fun AppEtiquetaCampo(
    obligatorio: Boolean,
    modifier: Modifier = Modifier,
    etiqueta: @Composable RowScope.() -> Unit
) {
    // The label lambda runs in this RowScope, so it can use weight, and the asterisk is centered
    // vertically beside it.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        etiqueta()
        // Optional fields get no marker, so the label renders alone.
        if (obligatorio) {
            Text(
                text = " *",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

@Preview
@Composable
private fun AppEtiquetaCampoPreview() {
    // The theme wrapper makes primary and labelLarge resolve as they do in the app.
    TiendaAppSaaSTheme {
        AppEtiquetaCampo(obligatorio = true) { Text("Nuevo objetivo") }
    }
}
